/*
 * Base URL for listenline requests: host, project path and the api.s entry ending in "?".
 */
package com.tormevex.listenline;

public class URLS {
    public static final String HOST = "http://audio-api.example/";
    public static final String projectName = "serviceapi";
    public static final String TATAERAAPI_URL = HOST + projectName + "/api.s?";
}
