package com.calmetra.tingli;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
