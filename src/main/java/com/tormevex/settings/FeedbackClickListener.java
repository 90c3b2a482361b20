/*
 * Passes the click, with the clicked view, on to SettingActivity.toFeedBack. The listener keeps a
 * reference to the activity.
 */
package com.tormevex.settings;

import android.view.View;

/**
 * Opens the feedback screen.
 */
class FeedbackClickListener implements View.OnClickListener {
    final SettingActivity activity;

    @Override
    public void onClick(View v) {
        activity.toFeedBack(v);
    }

    FeedbackClickListener(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }
}
