/*
 * Adapts HttpModuleHandleListener to a single typed onResponse callback and drops the request key.
 * On failure the error listener always runs before onResponse(null).
 */
package com.tormevex.base.http;

/**
 * A listener that hands the request's value to onResponse already typed. A failure goes to the
 * error listener, if any; when responseOnFail is set, onResponse(null) is called as well.
 */
public abstract class OnHttpCallBack<T> implements HttpModuleHandleListener<T> {
    private final boolean responseOnFail;
    private final EToolHttpErrorListener errorListener;

    public OnHttpCallBack() {
        this(false, null);
    }

    public OnHttpCallBack(boolean responseOnFail, EToolHttpErrorListener errorListener) {
        this.responseOnFail = responseOnFail;
        this.errorListener = errorListener;
    }

    public abstract void onResponse(T result);

    @Override
    public void onComplete(Object key, T value) {
        // A successful request with a null value also reaches onResponse as null.
        onResponse(value);
    }

    @Override
    public void onFail(Object key, String msg) {
        if (errorListener != null) {
            errorListener.onError(msg);
        }
        if (responseOnFail) {
            onResponse(null);
        }
    }
}
