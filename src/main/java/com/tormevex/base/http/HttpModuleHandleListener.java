/*
 * Two callbacks for the result of a request. In AppUpdateDataMan each reply reaches exactly one of
 * them, and a null converted value is sent to onFail.
 */
package com.tormevex.base.http;

/**
 * Result of a data manager request, delivered on the main thread. The key is the url (or the word
 * or id the request was made for); the value is whatever the request's IHttpJsonConvert returned.
 * Most callers use the raw type; a caller that knows the value's type can name it as T.
 */
public interface HttpModuleHandleListener<T> {
    void onComplete(Object key, T value);

    void onFail(Object key, String msg);
}
