/*
 * Base URL for message requests: host, project path and api.s entry ending in "?".
 */
package com.tormevex.msg;

public class URLS {
    public static final String HOST = "http://user-api.example/";
    public static final String projectName = "serviceapi";
    public static final String TATAERAAPI_URL = HOST + projectName + "/api.s?";
}
