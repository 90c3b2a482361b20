/*
 * Holds the service base addresses from which the API and file-upload endpoint strings are built.
 */
package com.calmetra.tingli;

public class URLS {

    public static final String projectName     = "tataeraapi";
    public static final String HOST            = "http://listen.service.example/";
    public static final String FILESYSTEM_URL  = "http://files.service.example/";
    /**
     * Ends with "?" so callers append query parameters directly.
     */
    public static final String TATAERAAPI_URL  = HOST + "tataeraapi/" + "api.s?";
    public static final String FILEUPLOAD_URL  = FILESYSTEM_URL + "filesystem/file.s";
}
