/*
 * Sends a multipart POST with text params and files and returns the body as UTF-8 text. It blocks
 * until the response has been read, so callers run it off the main thread.
 */
package com.tormevex.base.util;

import com.tormevex.base.http.DownloadResponse;
import com.tormevex.base.http.DownloadTask;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Multipart upload to the file server. Files go as parts file0, file1, ... in order, so the
 * server's answer names each stored file by the same key.
 */
public class FileUploadUtil {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Posts params and files, and returns the response body. Throws when the request fails or
     * the server does not answer 200.
     */
    public static String uploadSubmit(String url, Map<String, String> params, File[] files) throws IOException {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        builder.setCharset(UTF_8);
        // Text parts are typed text/plain in UTF-8 so non-ASCII values arrive intact; a null value
        // is sent as the text "null".
        if (params != null) {
            ContentType text = ContentType.create("text/plain", UTF_8);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addTextBody(entry.getKey(), String.valueOf(entry.getValue()), text);
            }
        }
        if (files != null) {
            // Null slots are skipped but still use up an index: {a, null, b} gives parts file0 and
            // file2.
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file == null) continue;
                String type = URLConnection.guessContentTypeFromName(file.getName());
                // The part type comes from the file extension, e.g. photo.jpg gives image/jpeg; an
                // unknown extension gives application/octet-stream.
                ContentType contentType = type == null ? ContentType.DEFAULT_BINARY : ContentType.create(type);
                // Each part carries the file's own name, so the server sees the original file
                // names.
                builder.addBinaryBody("file" + i, file, contentType, file.getName());
            }
        }

        HttpPost post = new HttpPost(url);
        post.setEntity(builder.build());
        DownloadResponse response = DownloadTask.executeRequest(post);
        // Only exactly 200 counts as success. Any other status, including other 2xx codes, throws
        // IOException with the status in its message.
        if (response.getStatusCode() != 200) {
            throw new IOException("upload failed with status " + response.getStatusCode());
        }
        // The body is read as UTF-8 whatever charset the response declares.
        return new String(response.getByteArray(), UTF_8);
    }
}
