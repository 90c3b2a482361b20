/*
 * Shows a fixed network-error toast on the wrapped Activity's UI thread; the msg argument does not
 * reach the toast. Nothing is shown when the Activity is null or already finishing.
 */
package com.tormevex.base.http;

import android.app.Activity;
import android.widget.Toast;

/**
 * Tells the user on the given screen that a request failed.
 */
public class EToolHttpErrorListener {
    private final Activity activity;

    public EToolHttpErrorListener(Activity activity) {
        this.activity = activity;
    }

    public void onError(String msg) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
