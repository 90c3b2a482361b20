/*
 * Builds and shows a two-button confirm dialog on an Activity, passing the ok click to a
 * View.OnClickListener as if it came from the button.
 */
package com.tormevex.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Ready-made dialogs.
 */
public class DialogUtils {

    /**
     * A confirm dialog: the ok button runs okListener (with the button as its view), the cancel
     * button only closes the dialog.
     */
    public static void showConfirmNormalDia(String title, String msg, String ok, String cancel,
                                            Activity activity, final View.OnClickListener okListener) {
        // A finishing activity has no usable window to attach a dialog to, so the call does
        // nothing then.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(cancel, null)
                .create();
        // The positive button is set on the created dialog rather than on the builder because the
        // listener needs the dialog itself to fetch the button view. The dialog still closes after
        // the click.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (okListener != null) {
                    // which is BUTTON_POSITIVE here, so the listener receives the positive Button
                    // view.
                    okListener.onClick(dialog.getButton(which));
                }
            }
        });
        dialog.show();
    }
}
