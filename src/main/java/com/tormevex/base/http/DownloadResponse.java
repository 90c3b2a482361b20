/*
 * Holder whose fields are set once in the constructor. executeRequest fills it with the HTTP
 * status, every named response header as an Apache Header, and the body bytes, which are an empty
 * array when there was no body.
 */
package com.tormevex.base.http;

import org.apache.http.Header;

/**
 * A finished response read into memory: status, headers and body bytes.
 */
public class DownloadResponse {
    private final int statusCode;
    private final Header[] headers;
    private final byte[] bytes;

    public DownloadResponse(int statusCode, Header[] headers, byte[] bytes) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.bytes = bytes;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Header[] getAllHeaders() {
        return headers;
    }

    public byte[] getByteArray() {
        return bytes;
    }
}
