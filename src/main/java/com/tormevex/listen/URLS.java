/*
 * Base addresses for the listening service, images and feeds. TATAERAAPI_URL and BIND_URL append
 * paths to HOST and end in "?", so callers add query parameters directly.
 */
package com.tormevex.listen;

public class URLS {
    public static final String HOST = "http://listen-api.example/";
    public static final String IMG_HOST_URL = "http://images.example/is/image.s?imageId=";
    public static final String FEED_URL = "http://feed.example/ireader/module.s?";

    public static final String TATAERAAPI_URL = HOST + "listenapi/api.s?";
    public static final String BIND_URL = HOST + "listenapi/bind.s?";
    public static final String projectName = "listenapi";
}
