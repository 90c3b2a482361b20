/*
 * Runs background work on a static pool of four threads shared by the whole app; tasks beyond four
 * wait in the pool's queue. Both run methods wrap the work so an Exception is logged instead of
 * escaping the worker thread.
 */
package com.tormevex.base.http;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread on one shared pool.
 */
public class ThreadHelper {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);

    public static void run(final BackThreadListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // An escaping exception would reach the thread's uncaught-exception handler,
                    // which on Android ends the process by default. Errors are not caught.
                    listener.background();
                } catch (Exception e) {
                    Log.w("threadhelper", e);
                }
            }
        });
    }

    public static void run(final Runnable runnable) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    Log.w("threadhelper", e);
                }
            }
        });
    }

    public interface BackThreadListener {
        void background();
    }
}
