package com.tormevex.base.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tormevex.base.util.ReflectionUtil;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Posts a multipart upload: the params, the non-null fields of tag (the item the files belong
 * to) and each file under the field name. Then sends the handler a message: obj = tag and
 * arg1 = 0 when the server answered 200, obj = null when the upload failed.
 */
public class MultipartMain implements Runnable {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Context context;
    private final String url;
    private final String field;
    private final String fileName;
    private final Map<String, String> params;
    private final Handler handler;
    private final Object tag;
    private final File[] files;

    public MultipartMain(Context context, String url, String field, String fileName, Map<String, String> params,
                         Handler handler, Object tag, File[] files) {
        this.context = context;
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
        CloseableHttpClient client = HttpClientBuilder.create().useSystemProperties().build();
        try {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.setCharset(UTF_8);
            ContentType text = ContentType.create("text/plain", UTF_8);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.addTextBody(entry.getKey(), String.valueOf(entry.getValue()), text);
                }
            }
            if (tag != null) {
                for (NameValuePair pair : ReflectionUtil.getPostUrlDataByReflect(tag)) {
                    builder.addTextBody(pair.getName(), pair.getValue(), text);
                }
            }
            if (files != null) {
                for (File file : files) {
                    if (file == null) continue;
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    ContentType contentType = type == null ? ContentType.DEFAULT_BINARY : ContentType.create(type);
                    builder.addBinaryBody(field, file, contentType, fileName);
                }
            }
            HttpPost post = new HttpPost(url);
            post.setEntity(builder.build());
            HttpResponse response = client.execute(post);
            EntityUtils.consume(response.getEntity());
            ok = response.getStatusLine().getStatusCode() == 200;
        } catch (Exception e) {
            Log.w("multipart", "upload failed: " + url, e);
        } finally {
            try {
                client.close();
            } catch (Exception e) {
            }
        }

        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.arg1 = 0;
            msg.obj = ok ? tag : null;
            handler.sendMessage(msg);
        }
    }
}
