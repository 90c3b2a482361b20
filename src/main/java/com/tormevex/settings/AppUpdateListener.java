/*
 * Stores the checked AppUpdate in the screen's appUpdate field, then asks the screen to show it.
 * The key argument is ignored.
 */
package com.tormevex.settings;

import com.tormevex.appupdate.AppUpdate;
import com.tormevex.base.http.HttpModuleHandleListener;

/**
 * Keeps the result of the update check on the settings screen and shows it in the version label.
 */
class AppUpdateListener implements HttpModuleHandleListener {
    final SettingActivity activity;

    @Override
    public void onComplete(Object key, Object value) {
        activity.appUpdate = (AppUpdate) value;
        activity.showUpdateInfo();
    }

    /**
     * A failed check changes nothing: appUpdate keeps its earlier value.
     */
    @Override
    public void onFail(Object key, String msg) {
    }

    AppUpdateListener(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }
}
