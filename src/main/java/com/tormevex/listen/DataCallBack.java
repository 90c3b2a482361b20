/*
 * Generic callback that delivers the outcome of one request as an error and a result.
 */
package com.tormevex.listen;

/**
 * Result of a request handed over as one call on the main thread: err is null when the request
 * answered, data is null when it failed or found nothing.
 */
public interface DataCallBack<T> {
    void dataCallBack(ETNetError err, T data);
}
