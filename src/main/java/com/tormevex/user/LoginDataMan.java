/*
 * Sends form-encoded POST requests and reports the results through HttpModuleHandleListener, along
 * with the response headers so that callers can read cookies. getJsonDatas and
 * getJsonDatasWithHeaders delegate to handleWithHeaders, which wraps the caller's listener and
 * calls handleRequest. handleRequest checks connectivity, builds the parameters and headers, and
 * runs a DownloadTask. parseCookie pulls one value out of Set-Cookie headers.
 */
package com.tormevex.user;

import com.tormevex.base.ETApplication;
import com.tormevex.base.http.DownloadResponse;
import com.tormevex.base.http.DownloadTask;
import com.tormevex.base.http.HttpHandleListener;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.HttpResponses;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.SwUrlGenerator;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.AsyncTasks;
import com.tormevex.base.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class LoginDataMan extends SuperDataMan {
    private static LoginDataMan loginDataMan;

    private LoginDataMan() {
    }

    /**
     * Lazily created on first call; the re-check inside the lock keeps two concurrent first calls
     * from making two instances.
     */
    public static LoginDataMan getLoginDataMan() {
        if (loginDataMan == null) {
            synchronized (LoginDataMan.class) {
                if (loginDataMan == null) {
                    loginDataMan = new LoginDataMan();
                }
            }
        }
        return loginDataMan;
    }

    public void getJsonDatas(String url, HttpModuleHandleListener listener) {
        handleWithHeaders(url, new HashMap<String, String>(), listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                JSONObject object = null;
                try {
                    object = new JSONObject(json);
                }catch (Exception e){
                }
                return object;
            }
        });
    }

    public void getJsonDatasWithHeaders(String url, Map<String, String> headers, HttpModuleHandleListener listener) {
        handleWithHeaders(url, headers, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                JSONObject object = null;
                try {
                    object = new JSONObject(json);
                }catch (Exception e){
                }
                return object;
            }
        });
    }

    /**
     * handle with response headers returns;
     * the response headers are passed as key, the result in map {result:String}
     * @param url
     * @param headers
     * @param listener
     * @param jsonConvert
     */
    public void handleWithHeaders(String url, final Map<String, String> headers, final HttpModuleHandleListener listener, final IHttpJsonConvert jsonConvert) {
        String key = String.valueOf("");
        HttpHandleListener listener2 = new HttpHandleListener() {
            @Override
            public void onFail(String url, String msg) {
                // On failure the key passed back is the request headers map, not response headers.
                listener.onFail(headers, msg);
            }

            @Override
            public void onComplete(String url, DownloadResponse response, String json) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("result", json);
                // On success the key is the response headers and the value is a map holding the
                // raw body string under "result".
                listener.onComplete(response.getAllHeaders(), map);
            }
        };

        handleRequest(url, key, headers, listener2);
    }

    protected void handleRequest(String url, Object object, Map<String, String> headers, final HttpHandleListener listener) {
        // With no network the listener fails at once with an empty url and message, and no request
        // is built.
        if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
            listener.onFail("", "");
            return;
        }
        List<NameValuePair> values = new ArrayList();
        // A List is used directly as name-value pairs; any other object is turned into pairs by
        // ReflectionUtil.
        if (object instanceof List) {
            values.addAll((List<NameValuePair>) object);
        } else {
            values.addAll(ReflectionUtil.getPostUrlDataByReflect(object));
        }

        // Parameters end up in this order: those from the object, those added by
        // fullRequestParams, then the SwUrlGenerator pairs.
        fullRequestParams(values);

        SwUrlGenerator generator = new SwUrlGenerator(ETApplication.getInstance());
        generator.generateParams();
        values.addAll(generator.getValuePairs());

        try {
            HttpPost post = new HttpPost(url);
            // The content type is set first, so a caller header with the same name replaces it,
            // since setHeader overwrites.
            post.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                post.setHeader(entry.getKey(), entry.getValue());
            }


            // Errors while building the entity are caught below and reported as onFail with the
            // url and exception message.
            HttpEntity e = new UrlEncodedFormEntity(values);
            post.setEntity(e);
            AsyncTasks.safeExecuteOnExecutor(new DownloadTask(new DownloadTask.DownloadTaskListener() {
                @Override
                public void onComplete(final String url, DownloadResponse response) {
                    // A null response is reported as a failure with "data is null".
                    if (response == null) {
                        listener.onFail(url, "data is null");
                        return;
                    }
                    String json = HttpResponses.asResponseString(response);
                    listener.onComplete(url, response, json);
                }
            }), post);
        } catch (Exception e) {
            listener.onFail(url, e.getMessage());
        }
    }

    /**
     * Checks only headers named exactly "Set-Cookie", splits each value on ";", and returns the
     * text after the first "=" of the first item that starts with cookieKey. For example,
     * "DICT_SESS=abc; Path=/" with key "DICT_SESS" gives "abc". The match is by prefix, and null
     * is returned when nothing matches.
     */
    public String parseCookie(Header[] headers, String cookieKey) {
        for (Header header : headers) {
            if ("Set-Cookie".equals(header.getName())) {
                String[] items = header.getValue().split(";");
                for (String item : items) {
                    if (item.startsWith(cookieKey)) {
                        return item.substring(item.indexOf("=") + 1);
                    }
                }
            }
        }

        return null;
    }
}
