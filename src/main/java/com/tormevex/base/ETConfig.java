/*
 * The base server address is a mutable static that request URLs are built from.
 */
package com.tormevex.base;

/**
 * Server settings. Callers append paths that start with "/", so the domain has no trailing slash.
 */
public class ETConfig {

    public static String domain = "http://api.example";
}
