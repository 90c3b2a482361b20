/*
 * Reads appUpdate from SettingActivity at click time, so it offers whatever the latest check
 * stored. Before any result arrives, the click does nothing.
 */
package com.tormevex.settings;

import android.view.View;

/**
 * Offers the upgrade when the last update check found a newer version.
 */
class UpdateAppClickListener implements View.OnClickListener {
    final SettingActivity activity;

    @Override
    public void onClick(View v) {
        if (activity.appUpdate != null) {
            activity.promptUpdate(activity.appUpdate);
        }
    }

    UpdateAppClickListener(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }
}
