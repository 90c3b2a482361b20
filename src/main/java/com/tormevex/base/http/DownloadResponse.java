package com.tormevex.base.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * A finished response read into memory: status, headers and body bytes.
 */
public class DownloadResponse {
    private final int statusCode;
    private final Header[] headers;
    private final byte[] bytes;

    public DownloadResponse(HttpResponse response) throws IOException {
        statusCode = response.getStatusLine().getStatusCode();
        headers = response.getAllHeaders();
        HttpEntity entity = response.getEntity();
        bytes = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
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
