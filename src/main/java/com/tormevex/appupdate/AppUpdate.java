/*
 * Read-only bean: it has getters only, and its fields are filled from the reply's "data" map by
 * AppUpdateDataMan. verCode is an int, so that map must hold a number there.
 */
package com.tormevex.appupdate;

import com.google.gson.annotations.Expose;

/**
 * The newest version the update server offers: its version code (compared with the installed
 * one by AndroidUtils.isUpdate), version name, title, release notes and APK URL.
 */
public class AppUpdate {
    @Expose private int verCode;
    @Expose private String ver;
    @Expose private String title;
    @Expose private String remark;
    @Expose private String url;

    public int getVerCode() {
        return verCode;
    }

    public String getVer() {
        return ver;
    }

    public String getTitle() {
        return title;
    }

    public String getRemark() {
        return remark;
    }

    public String getUrl() {
        return url;
    }
}
