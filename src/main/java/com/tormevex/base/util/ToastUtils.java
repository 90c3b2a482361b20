/*
 * Shows a short toast from any thread. On the main thread it is shown at once; elsewhere it is
 * posted to a single main-looper Handler, made lazily and kept for the process.
 */
package com.tormevex.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tormevex.base.ETApplication;

/**
 * Short toasts. Callers on a background thread (http converters, timers) are moved onto the main
 * thread, where a Toast must be shown.
 */
public class ToastUtils {

    /**
     * Created on the first call from off the main thread and bound to the main looper.
     */
    private static Handler handler;

    public static void show(String msg) {
        show(ETApplication.getInstance(), msg);
    }

    public static void show(final Context context, final String msg) {
        if (context == null || msg == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The application context is used even when an Activity is passed in.
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            return;
        }
        // The class lock keeps two background callers from each making a Handler.
        synchronized (ToastUtils.class) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
