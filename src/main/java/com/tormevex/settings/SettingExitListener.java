/*
 * Logs the current user out, shows a confirmation toast and closes the settings activity it was
 * built with.
 */
package com.tormevex.settings;

import android.view.View;

import com.tormevex.base.util.ToastUtils;
import com.tormevex.user.UserDataMan;

class SettingExitListener implements View.OnClickListener {
    final SettingActivity activity;

    @Override
    public void onClick(View v) {
        UserDataMan.getUserDataMan().unLogin();
        ToastUtils.show("退出成功！");
        activity.finish();
    }

    SettingExitListener(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }

}
