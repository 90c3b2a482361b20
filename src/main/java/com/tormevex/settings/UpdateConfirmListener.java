/*
 * Holds the AppUpdate the dialog was built for. The download therefore uses that offer's url, even
 * if the screen stores a newer check result later.
 */
package com.tormevex.settings;

import android.view.View;

import com.tormevex.appupdate.AppUpdate;

/**
 * The upgrade button of the update dialog: downloads the new version.
 */
class UpdateConfirmListener implements View.OnClickListener {
    final SettingActivity activity;
    final AppUpdate appUpdate;

    @Override
    public void onClick(View v) {
        activity.startDownload2(appUpdate.getUrl());
    }

    UpdateConfirmListener(SettingActivity settingActivity, AppUpdate appUpdate) {
        this.activity = settingActivity;
        this.appUpdate = appUpdate;
    }
}
