/*
 * Static helpers that change a given Apache HttpClient's params in place. One sets the same
 * timeout for connecting and for socket reads; the other sets or clears the default proxy from the
 * system properties.
 */
package com.tormevex.base.http;

import android.content.Context;
import android.text.TextUtils;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Settings for hand-made Apache clients (DefaultHttpClient).
 */
public class HttpClientUtils {

    /**
     * The timeout is in milliseconds and applies to both waits; in Apache's params, 0 means no
     * limit.
     */
    public static void setTimeout(HttpClient client, int timeout) {
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
    }

    /**
     * Routes the client through the platform proxy (http.proxyHost / http.proxyPort), when one is
     * set.
     */
    public static void setApn(HttpClient client, Context context) {
        String host = System.getProperty("http.proxyHost");
        if (TextUtils.isEmpty(host)) {
            // Removing the parameter lets a client that was given a proxy earlier go direct once
            // no proxy is set.
            client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
            return;
        }
        // Port 80 is kept when http.proxyPort is missing or not a number; a host with port "8080"
        // gives host:8080.
        int port = 80;
        try {
            port = Integer.parseInt(System.getProperty("http.proxyPort"));
        } catch (Exception e) {
        }
        client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, port));
    }
}
