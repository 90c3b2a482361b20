/*
 * Callbacks keyed by the request url. onComplete gets the raw response together with its decoded
 * body text.
 */
package com.tormevex.base.http;

/**
 * Like HttpModuleHandleListener, but the success callback also gets the whole response (status
 * and headers) besides the body text.
 */
public interface HttpHandleListener {
    void onFail(String url, String msg);

    void onComplete(String url, DownloadResponse response, String body);
}
