/*
 * Passes the click, with the clicked view, on to SettingActivity.toMarket. The listener keeps a
 * reference to the activity.
 */
package com.tormevex.settings;

import android.view.View;

/**
 * Opens the app's page in the market.
 */
class MarketClickListener implements View.OnClickListener {
    final SettingActivity activity;

    @Override
    public void onClick(View v) {
        activity.toMarket(v);
    }

    MarketClickListener(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }
}
