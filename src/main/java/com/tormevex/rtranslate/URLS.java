/*
 * Holds server addresses as constants, building the API and file-upload URLs by joining host and
 * path pieces.
 */
package com.tormevex.rtranslate;

public class URLS {

    public static final String HOST = "http://comment.example/";
    public static final String projectName = "appapi";
    public static final String TATAERAAPI_URL = HOST + projectName + "/api.s?";
    public static final String FILESYSTEM_URL = "http://files.example/";
    public static final String FILEUPLOAD_URL=FILESYSTEM_URL+"filesystem/file.s";

}
