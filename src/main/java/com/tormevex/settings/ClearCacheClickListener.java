/*
 * A settings click handler that deletes the listening files, then clears their records through
 * ListenDataMan, and confirms with a toast.
 */
package com.tormevex.settings;

import android.view.View;

import com.tormevex.base.util.ToastUtils;
import com.tormevex.listen.FileDownload;
import com.tormevex.listen.ListenDataMan;

/**
 * Removes the downloaded listening files together with their download records.
 */
class ClearCacheClickListener implements View.OnClickListener {
    final SettingActivity activity;

    @Override
    public void onClick(View v) {
        FileDownload.removeLisstenFiles();
        ListenDataMan.getListenDataMan().removeAllDownloadListen();
        // The toast shows whenever both calls return, without checking what they removed.
        ToastUtils.show(activity, "已清除");
    }

    ClearCacheClickListener(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }
}
