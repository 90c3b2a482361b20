// Stand-in for the app's HTTP servers: one request as the stand-in API server's routes see it.
package com.tormevex.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The request: host and path of the absolute URL the app asked for, the query parameters and the
 * form fields (url-encoded or multipart) merged and URL-decoded once, the raw body, the headers and
 * the files of a multipart upload.
 */
public class Req {

    private final String method;
    private final String host;
    private final String path;
    private final String query;
    private final byte[] body;
    private final HttpExchange exchange;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, String> fileNames = new LinkedHashMap<String, String>();
    private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

    Req(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        URI uri = exchange.getRequestURI();
        String h = uri.getHost();
        if (h == null) {
            h = exchange.getRequestHeaders().getFirst("Host");
            if (h != null && h.lastIndexOf(':') > h.lastIndexOf(']')) {
                h = h.substring(0, h.lastIndexOf(':'));
            }
        }
        this.host = h == null ? "" : h.toLowerCase(Locale.ROOT);
        this.path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : decode(uri.getRawPath());
        this.query = uri.getRawQuery();
        this.body = readAll(exchange.getRequestBody());
        parseForm(query);
        String type = header("Content-Type");
        if (type != null) {
            String lower = type.toLowerCase(Locale.ROOT);
            if (lower.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.ISO_8859_1));
            } else if (lower.startsWith("multipart/")) {
                parseMultipart(type);
            }
        }
    }

    public String method() {
        return method;
    }

    public String host() {
        return host;
    }

    public String path() {
        return path;
    }

    public String query() {
        return query;
    }

    /** A query parameter or form field, URL-decoded once; null when absent. */
    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String defaultValue) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    public int intParam(String name, int defaultValue) {
        String value = params.get(name);
        if (value == null) return defaultValue;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long longParam(String name, long defaultValue) {
        String value = params.get(name);
        if (value == null) return defaultValue;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public Map<String, String> params() {
        return params;
    }

    public byte[] body() {
        return body;
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** Field names of the uploaded files of a multipart body, in the order sent. */
    public List<String> fileNames() {
        return new ArrayList<String>(files.keySet());
    }

    /** The file name the client gave for the file in that field. */
    public String fileName(String field) {
        return fileNames.get(field);
    }

    public byte[] fileBytes(String field) {
        return files.get(field);
    }

    /** Decodes a value the app URL-encoded before the form encoding (a second decode). */
    public static String decode(String value) {
        if (value == null) return null;
        try {
            return URLDecoder.decode(value, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    private void parseForm(String text) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.put(name, value);
        }
    }

    private void parseMultipart(String contentType) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = piece.substring("boundary=".length());
                if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
            }
        }
        if (boundary == null) return;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') break;
            partStart = skipLineEnd(partStart);
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) break;
            int partEnd = next;
            if (partEnd >= 2 && body[partEnd - 2] == '\r' && body[partEnd - 1] == '\n') partEnd -= 2;
            else if (partEnd >= 1 && body[partEnd - 1] == '\n') partEnd -= 1;
            readPart(partStart, partEnd);
            start = next;
        }
    }

    private void readPart(int from, int to) {
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int split = indexOf(body, headerEnd, from);
        int dataStart = split + headerEnd.length;
        if (split < 0 || split > to) {
            split = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), from);
            if (split < 0 || split > to) return;
            dataStart = split + 2;
        }
        String headers = new String(body, from, split - from, StandardCharsets.UTF_8);
        String name = null;
        String fileName = null;
        for (String line : headers.split("\r?\n")) {
            if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) continue;
            name = attribute(line, "name");
            fileName = attribute(line, "filename");
        }
        if (name == null) return;
        byte[] data = new byte[Math.max(0, to - dataStart)];
        System.arraycopy(body, dataStart, data, 0, data.length);
        if (fileName != null) {
            fileNames.put(name, fileName);
            files.put(name, data);
        } else {
            params.put(name, new String(data, StandardCharsets.UTF_8));
        }
    }

    private static String attribute(String line, String key) {
        for (String piece : line.split(";")) {
            piece = piece.trim();
            int eq = piece.indexOf('=');
            if (eq < 0 || !piece.substring(0, eq).trim().equalsIgnoreCase(key)) continue;
            String value = piece.substring(eq + 1).trim();
            if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
                value = value.substring(1, value.length() - 1);
            }
            return value;
        }
        return null;
    }

    private int skipLineEnd(int i) {
        if (i < body.length && body[i] == '\r') i++;
        if (i < body.length && body[i] == '\n') i++;
        return i;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
