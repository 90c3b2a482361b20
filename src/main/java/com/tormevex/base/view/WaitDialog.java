/*
 * An indeterminate ProgressDialog that outside taps cannot close. The back key still cancels it,
 * because cancelable keeps its default.
 */
package com.tormevex.base.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with a message, shown while a request runs; the caller dismisses it.
 */
public class WaitDialog extends ProgressDialog {

    public WaitDialog(Context context, String msg) {
        super(context);
        setMessage(msg);
        setIndeterminate(true);
        setCanceledOnTouchOutside(false);
    }
}
