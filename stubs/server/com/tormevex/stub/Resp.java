// Stand-in for the app's HTTP servers: a reply of the stand-in API server (see StubServer).
package com.tormevex.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A reply with its own status, content type, headers and body.
 */
public class Resp {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final int status;
    final String contentType;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<String, String>();

    public Resp(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body == null ? new byte[0] : body;
    }

    /**
     * A JSON reply: a String is sent as it is, anything else is written with Gson.
     */
    public static Resp json(int status, Object value) {
        String text = value instanceof String ? (String) value : GSON.toJson(value);
        return new Resp(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Resp bytes(String contentType, byte[] body) {
        return new Resp(200, contentType, body);
    }

    public Resp header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public int status() {
        return status;
    }

    public String contentType() {
        return contentType;
    }

    public byte[] body() {
        return body;
    }
}
