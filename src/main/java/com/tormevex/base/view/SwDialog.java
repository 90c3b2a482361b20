/*
 * Builds a two-button AlertDialog whose positive button calls a listener that can be set after
 * construction.
 */
package com.tormevex.base.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A confirm dialog with a title, a message and 确定/取消 buttons; 确定 runs the ok listener.
 */
public class SwDialog extends AlertDialog {

    public interface DialogListener {
        void handle();
    }

    private DialogListener okListener;

    public SwDialog(Context context, String title, String msg) {
        super(context);
        setTitle(title);
        setMessage(msg);
        setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is read at click time, so setOkListener works any time before the
                // tap; with none set, the button only closes the dialog.
                if (okListener != null) {
                    okListener.handle();
                }
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }

    public void setOkListener(DialogListener okListener) {
        this.okListener = okListener;
    }
}
