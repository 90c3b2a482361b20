/*
 * Decodes a DownloadResponse body as UTF-8, whatever charset its headers name, and parses that
 * text with org.json. Both methods turn a null response into null.
 */
package com.tormevex.base.http;

import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Reads a DownloadResponse body as text or JSON.
 */
public class HttpResponses {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String asResponseString(DownloadResponse response) {
        if (response == null) {
            return null;
        }
        return new String(response.getByteArray(), UTF_8);
    }

    /**
     * Returns null when there is no response or the body is not a JSON object.
     */
    public static JSONObject asJsonObject(DownloadResponse response) {
        if (response == null) {
            return null;
        }
        // A body that is empty, a JSON array or not JSON at all makes JSONObject throw, and that
        // becomes null here.
        try {
            return new JSONObject(asResponseString(response));
        } catch (Exception e) {
            return null;
        }
    }
}
