/*
 * Settings screen that wires its buttons to small listener objects, each holding this activity and
 * calling back into it. Each resume starts an update query through AppUpdateDataMan with an
 * AppUpdateListener. The package-visible appUpdate field holds the update that showUpdateInfo and
 * startDownload2 read, so it must be set before either does anything. appDownloadData keeps the
 * current download so a second one cannot start while it runs.
 */
package com.tormevex.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tormevex.appupdate.AppDData;
import com.tormevex.appupdate.AppDownload;
import com.tormevex.appupdate.AppUpdate;
import com.tormevex.appupdate.AppUpdateDataMan;
import com.tormevex.base.ETActivity;
import com.tormevex.base.UserConfig;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.DialogUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.user.UserDataMan;

public class SettingActivity extends ETActivity {
    private View updateAppButton;
    private TextView updateInfoView;
    private View clearCacheButton;
    private AppDData appDownloadData;
    AppUpdate appUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tormevex.res.R.layout.settings);
        updateAppButton = findViewById(com.tormevex.res.R.id.updateAppBtn);
        updateInfoView = (TextView) findViewById(com.tormevex.res.R.id.updateInfo);
        clearCacheButton = findViewById(com.tormevex.res.R.id.clearCacheBtn);
        clearCacheButton.setOnClickListener(new ClearCacheClickListener(this));
        updateAppButton.setOnClickListener(new UpdateAppClickListener(this));
        findViewById(com.tormevex.res.R.id.marketBtn).setOnClickListener(new MarketClickListener(this));
        findViewById(com.tormevex.res.R.id.feedbackBtn).setOnClickListener(new FeedbackClickListener(this));
        View exitBtn = findViewById(com.tormevex.res.R.id.exitBtn);
        exitBtn.setOnClickListener(new SettingExitListener(this));

        // The exit button is made visible only when a user is logged in; otherwise it keeps the
        // visibility the layout gives it.
        if (UserDataMan.getUserDataMan().getUser() != null) {
            exitBtn.setVisibility(View.VISIBLE);
        }
    }

    public void toMarket(View v) {
        com.tormevex.market.MarketHelper.openMarket(this);
    }

    public void toFeedBack(View v) {
        SettingNavigator.showAdvice(this);
    }

    public void checkAppUpdate() {
        AppUpdateDataMan.getAppUpdateDataMan().listAppUpdate(new AppUpdateListener(this));
    }

    public void toAbout(View v) {
        SettingNavigator.showAbout(this);
    }

    public void showUpdateInfo() {
        // Leaves the text unchanged until an update record has arrived.
        if (appUpdate != null) {
            int newcode = appUpdate.getVerCode();
            String newVername = appUpdate.getVer();
            // isUpdate is given the newer version code and this activity, and chooses between the
            // "new version" and "already latest" messages.
            if (AndroidUtils.isUpdate(newcode, SettingActivity.this)) {
                updateInfoView.setText("发现新版本" + newVername);
            } else {
                updateInfoView.setText("已是最新版本");
            }
        }
    }

    public void promptUpdate(final AppUpdate appUpdate) {
        if (AndroidUtils.isUpdate(appUpdate.getVerCode(), SettingActivity.this)) {
            showUpdateDialog(appUpdate);
        }
    }

    private void showUpdateDialog(final AppUpdate appUpdate) {
        DialogUtils.showConfirmNormalDia("发现新版本：" + appUpdate.getTitle() + " " + appUpdate.getVerCode(), appUpdate.getRemark(), "升级", "取消", this, new UpdateConfirmListener(this, appUpdate));
    }

    public void startDownload2(final String path) {

        // A second tap while a download is running only shows a toast; a finished or never-started
        // download is replaced by a new AppDData.
        if (appDownloadData != null && appDownloadData.isDownloading()) {
            ToastUtils.show(this, "已在下载了，请稍后!");
        } else {
            String title = "未命名";
            // Falls back to the "未命名" title when no app name is configured.
            if (UserConfig.APP_NAME != null) title = UserConfig.APP_NAME;
            // The download URL comes from the appUpdate field, so appUpdate must be non-null here.
            appDownloadData = new AppDData(appUpdate.getUrl(), title);
            new AppDownload(this, appDownloadData).startDownload();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Running this on every resume, not just in onCreate, re-queries updates each time the
        // user returns to this screen.
        checkAppUpdate();
    }
}
