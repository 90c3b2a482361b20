package com.tormevex.base.http;

/**
 * Result of a data manager request, delivered on the main thread. The key is the url (or the word
 * or id the request was made for); the value is whatever the request's IHttpJsonConvert returned.
 */
public interface HttpModuleHandleListener {
    void onComplete(Object key, Object value);

    void onFail(Object key, String msg);
}
