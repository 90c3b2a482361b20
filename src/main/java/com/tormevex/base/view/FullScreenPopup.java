/*
 * Wraps a PopupWindow that fills the screen with an inflated layout. inflatePopup must run first,
 * because it creates the window that showShare later shows at a fixed position.
 */
package com.tormevex.base.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.tormevex.base.R;

/**
 * A popup covering the screen with a layout on a transparent background; a tap on the backdrop or
 * on the layout's closeBtn closes it.
 */
public class FullScreenPopup {
    protected PopupWindow popupWindow;

    /** Makes the popup over the inflated layout and returns the layout. */
    protected View inflatePopup(Context context, int layout) {
        View contentView = LayoutInflater.from(context).inflate(layout, null);
        popupWindow = new PopupWindow(contentView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
        // A fully transparent background, so only the inflated layout's own drawing is visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        };
        // The content fills the screen, so any tap that no child consumes lands here. The layout
        // must contain a view with id closeBtn, or findViewById returns null on the next line.
        contentView.setOnClickListener(close);
        contentView.findViewById(R.id.closeBtn).setOnClickListener(close);
        return contentView;
    }

    /** Shown over the whole screen at x, y; gravity is not read. */
    public void showShare(View v, int x, int y, int gravity) {
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }
}
