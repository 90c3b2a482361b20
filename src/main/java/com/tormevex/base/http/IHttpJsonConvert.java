/*
 * Called with the body text. AppUpdateDataMan returns null from it to mark a body it cannot use.
 */
package com.tormevex.base.http;

/**
 * Turns the raw response body of a request into the value handed to the listener.
 */
public interface IHttpJsonConvert {
    Object convert(String body);
}
