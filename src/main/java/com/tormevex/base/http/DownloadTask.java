/*
 * An AsyncTask that runs the first HttpUriRequest given to execute through executeRequest on a
 * background thread. It turns any non-2xx status or exception into a null result and hands the url
 * and result to the listener on the main thread. executeRequest is public and static, so a
 * background caller can use it directly and get error statuses back unfiltered. Cancellation is
 * reported the same way as a failure.
 */
package com.tormevex.base.http;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Executes one request in the background and reports on the main thread. The listener gets a
 * null response when the request failed or did not answer with a 2xx status.
 */
public class DownloadTask extends AsyncTask<HttpUriRequest, Void, DownloadResponse> {
    /**
     * The connect timeout is 15 s and the read timeout is 30 s, both in milliseconds.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private final DownloadTaskListener listener;
    /**
     * Set in doInBackground and read in the main-thread callbacks. It stays null when no request
     * was given or the task was cancelled before it started.
     */
    private String url;

    public DownloadTask(DownloadTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected DownloadResponse doInBackground(HttpUriRequest... requests) {
        // A missing request yields null, which the listener sees as a failure with a null url.
        if (requests == null || requests.length == 0 || requests[0] == null) {
            return null;
        }
        HttpUriRequest request = requests[0];
        url = request.getURI().toString();
        try {
            DownloadResponse response = executeRequest(request);
            int status = response.getStatusCode();
            // For example, 200 and 204 pass, while 304, 404 and 500 become null, so the listener
            // cannot tell an error status from a network failure.
            if (status < 200 || status >= 300) {
                Log.d("downloadtask", "status " + status + " for " + url);
                return null;
            }
            return response;
        } catch (Exception e) {
            Log.d("downloadtask", "fail to download " + url, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(DownloadResponse response) {
        if (listener != null) {
            listener.onComplete(url, response);
        }
    }

    @Override
    protected void onCancelled() {
        if (listener != null) {
            listener.onComplete(url, null);
        }
    }

    /**
     * Sends the request (method, headers and entity) over HttpURLConnection, which takes the
     * platform proxy, and reads the whole answer, whatever its status.
     */
    public static DownloadResponse executeRequest(HttpUriRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getURI().toString()).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            // Only the method, URL, headers and entity of the Apache request are used; its own
            // client parameters play no part here.
            connection.setRequestMethod(request.getMethod());
            for (Header header : request.getAllHeaders()) {
                connection.setRequestProperty(header.getName(), header.getValue());
            }
            HttpEntity entity = request instanceof HttpEntityEnclosingRequest
                    ? ((HttpEntityEnclosingRequest) request).getEntity() : null;
            if (entity != null) {
                // The entity's Content-Type is copied only when the request has no Content-Type
                // header, so an explicit header wins.
                if (!request.containsHeader("Content-Type") && entity.getContentType() != null) {
                    connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
                }
                // The body is buffered first so that its exact length is known for fixed-length
                // streaming, which sends a Content-Length instead of chunked encoding.
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                entity.writeTo(body);
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(body.size());
                OutputStream out = connection.getOutputStream();
                body.writeTo(out);
                out.close();
            }

            // getResponseCode sends the request and reads the status line. For statuses of 400 and
            // above the body must come from getErrorStream, because getInputStream would throw.
            int status = connection.getResponseCode();
            List<Header> headers = new ArrayList<Header>();
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                // The status line comes back under a null key and is skipped, so only named
                // headers are kept. A header with several values becomes several Header objects.
                if (field.getKey() == null) continue;
                for (String value : field.getValue()) {
                    headers.add(new BasicHeader(field.getKey(), value));
                }
            }
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // getErrorStream can return null when there is no error body; the response then holds
            // zero bytes.
            if (in != null) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
            }
            return new DownloadResponse(status, headers.toArray(new Header[headers.size()]), bytes.toByteArray());
        } finally {
            // disconnect runs even when reading fails, and the IOException still reaches the
            // caller.
            connection.disconnect();
        }
    }

    public interface DownloadTaskListener {
        void onComplete(String url, DownloadResponse response);
    }
}
