/*
 * Runs one multipart upload as a Runnable for a worker thread and reports the outcome to a
 * Handler. run builds the body from three sources in this order: the params map, then the tag
 * bean's non-null fields read through ReflectionUtil, then the files. It posts the body through
 * DownloadTask.executeRequest and counts only status 200 as success. Any exception leaves ok
 * false, so the handler gets exactly one message either way.
 */
package com.tormevex.base.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tormevex.base.util.ReflectionUtil;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.File;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Posts a multipart upload: the params, the non-null fields of tag (the item the files belong
 * to) and the files as parts field0, field1, ... in order, each named fileName. Then sends the handler a message: obj = tag and
 * arg1 = 0 when the server answered 200, obj = null when the upload failed.
 */
public class MultipartMain implements Runnable {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final String url;
    private final String field;
    private final String fileName;
    private final Map<String, String> params;
    private final Handler handler;
    private final Object tag;
    private final File[] files;

    public MultipartMain(Context context, String url, String field, String fileName, Map<String, String> params,
                         Handler handler, Object tag, File[] files) {
        this.url = url;
        this.field = field;
        this.fileName = fileName;
        this.params = params;
        this.handler = handler;
        this.tag = tag;
        this.files = files;
    }

    @Override
    public void run() {
        boolean ok = false;
        try {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            // Browser-compatible mode writes only Content-Disposition and Content-Type for each
            // part, the form a plain HTML upload sends.
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.setCharset(UTF_8);
            ContentType text = ContentType.create("text/plain", UTF_8);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // String.valueOf turns a null value into the text "null" rather than dropping
                    // the part.
                    builder.addTextBody(entry.getKey(), String.valueOf(entry.getValue()), text);
                }
            }
            if (tag != null) {
                for (NameValuePair pair : ReflectionUtil.getPostUrlDataByReflect(tag)) {
                    builder.addTextBody(pair.getName(), pair.getValue(), text);
                }
            }
            if (files != null) {
                // The index also counts null slots, so parts keep their array position: for {a,
                // null, b} with field "img" the parts are img0 and img2.
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file == null) continue;
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    // The type is guessed from the extension, e.g. a.png gives image/png; an
                    // unknown extension falls back to application/octet-stream.
                    ContentType contentType = type == null ? ContentType.DEFAULT_BINARY : ContentType.create(type);
                    builder.addBinaryBody(field + i, file, contentType, fileName);
                }
            }
            HttpPost post = new HttpPost(url);
            post.setEntity(builder.build());
            ok = DownloadTask.executeRequest(post).getStatusCode() == 200;
        } catch (Exception e) {
            Log.w("multipart", "upload failed: " + url, e);
        }

        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.arg1 = 0;
            // Receivers tell success from failure by obj alone, so with a null tag a success also
            // arrives as null.
            msg.obj = ok ? tag : null;
            handler.sendMessage(msg);
        }
    }
}
