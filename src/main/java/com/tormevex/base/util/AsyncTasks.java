/*
 * Wraps AsyncTask.executeOnExecutor so callers start a task on the shared parallel pool in one
 * call.
 */
package com.tormevex.base.util;

import android.os.AsyncTask;

/**
 * Starts AsyncTasks on the shared thread pool, so tasks run in parallel instead of one by one.
 */
public class AsyncTasks {

    @SafeVarargs
    public static <P> void safeExecuteOnExecutor(AsyncTask<P, ?, ?> asyncTask, P... params) {
        if (asyncTask == null) {
            throw new IllegalArgumentException("Unable to execute null AsyncTask.");
        }
        // AsyncTask allows one execution per instance, so passing the same task a second time
        // throws IllegalStateException.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
