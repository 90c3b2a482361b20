/*
 * Popup window whose constructors all pass straight to PopupWindow, so it behaves the same way
 * except where a subclass of it overrides more.
 */
package com.calmetra.tingli;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

public class NewsPopupWindow extends PopupWindow {

    public NewsPopupWindow() {
    }

    public NewsPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NewsPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsPopupWindow(Context context) {
        super(context);
    }

    public NewsPopupWindow(int width, int height) {
        super(width, height);
    }

    public NewsPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    public NewsPopupWindow(View contentView) {
        super(contentView);
    }

    /**
     * Adds nothing before or after the standard dismiss.
     */
    @Override
    public void dismiss() {

        super.dismiss();
    }
}
