/*
 * Shows a settings screen where four toggle buttons mirror saved boolean preferences, with buttons
 * for clearing downloads, logging out, feedback, the app market and app updates. onCreate loads
 * each preference into its toggle before attaching a listener that writes changes back, and it
 * links toggles 2 and 3 so that background play also turns play-close on. onResume reloads the
 * preferences and starts an update query. When that query succeeds, it stores appUpdate, sets the
 * version label and offers an upgrade dialog. The update button and downloadApp both depend on
 * appUpdate, which stays null until a query has succeeded.
 */
package com.calmetra.tingli;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tormevex.appupdate.AppDData;
import com.tormevex.appupdate.AppDownload;
import com.tormevex.appupdate.AppUpdate;
import com.tormevex.appupdate.AppUpdateDataMan;
import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.DialogUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.listen.FileDownload;
import com.tormevex.listen.ListenDataMan;
import com.tormevex.settings.SettingNavigator;
import com.tormevex.market.MarketHelper;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import com.umeng.message.PushAgent;

public class SettingActivity extends ETActivity {

	private ToggleButton mTogBtn1;
	/**
	 * Toggles 2, 3 and 4 mirror SETTING_PLAY_CLOSE, SETTING_PLAY_BACKGROUND and SETTING_PUSH, and
	 * toggle 1 mirrors SETTING_2G.
	 */
	ToggleButton mTogBtn2, mTogBtn3, mTogBtn4;
	PushAgent mPushAgent;
	private View updateAppBtn;
	/**
	 * Holds the result of the most recent successful update query and is null before that.
	 */
	AppUpdate appUpdate;
	private TextView updateInfo;
	private View clearCacheBtn;
	/**
	 * Holds the last download that was started, so a second upgrade tap while it is still running
	 * shows a toast instead of starting another download.
	 */
	private AppDData appData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		// Each toggle is set from its preference before its listener is attached, so restoring the
		// saved state here writes nothing back.
		mTogBtn1 = (ToggleButton) findViewById(R.id.togg1);
		mTogBtn1.setChecked(SuperDataMan.getPref(SuperDataMan.SETTING_2G,
				false));
		mTogBtn1.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Saves isChecked as it is: checking stores true and unchecking stores false.
				if (isChecked) {
					SuperDataMan.savePref(SuperDataMan.SETTING_2G, true);
				} else {
					SuperDataMan.savePref(SuperDataMan.SETTING_2G, false);
				}
			}
		});

		mTogBtn2 = (ToggleButton) findViewById(R.id.togg2);
		mTogBtn2.setChecked(SuperDataMan.getPref(
				SuperDataMan.SETTING_PLAY_CLOSE, true));
		mTogBtn2.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					SuperDataMan.savePref(SuperDataMan.SETTING_PLAY_CLOSE,
							true);
				} else {
					// switching this off also switches background play off
					mTogBtn3.setChecked(false);
					// When toggle 3 was checked, unchecking it above runs toggle 3's own listener,
					// which saves false. This explicit save also covers the case where toggle 3
					// was already off and no listener ran.
					SuperDataMan.savePref(
							SuperDataMan.SETTING_PLAY_BACKGROUND, false);
					SuperDataMan.savePref(SuperDataMan.SETTING_PLAY_CLOSE,
							false);
				}
			}
		});

		mTogBtn3 = (ToggleButton) findViewById(R.id.togg3);
		mTogBtn3.setChecked(SuperDataMan.getPref(
				SuperDataMan.SETTING_PLAY_BACKGROUND, false));
		mTogBtn3.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// background play needs the play-close setting on as well
					mTogBtn2.setChecked(true);
					SuperDataMan.savePref(
							SuperDataMan.SETTING_PLAY_BACKGROUND, true);
					SuperDataMan.savePref(SuperDataMan.SETTING_PLAY_CLOSE,
							true);
				} else {
					SuperDataMan.savePref(
							SuperDataMan.SETTING_PLAY_BACKGROUND, false);
				}
			}
		});

		// The push agent is kept in a field because toggle 4 turns push on or off through it each
		// time it changes.
		mPushAgent = PushAgent.getInstance(this);
		mTogBtn4 = (ToggleButton) findViewById(R.id.togg4);
		mTogBtn4.setChecked(SuperDataMan.getPref(SuperDataMan.SETTING_PUSH,
				true));
		mTogBtn4.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mTogBtn4.setChecked(true);
					SuperDataMan.savePref(SuperDataMan.SETTING_PUSH, true);
					mPushAgent.enable();
				} else {
					SuperDataMan.savePref(SuperDataMan.SETTING_PUSH, false);
					mPushAgent.disable();
				}
			}
		});

		updateAppBtn = findViewById(R.id.updateAppBtn);
		updateInfo = (TextView) findViewById(R.id.updateInfo);
		clearCacheBtn = findViewById(R.id.clearCacheBtn);
		clearCacheBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes the downloaded listening files, then clears their download records. The
				// toast confirms the action whatever either call did.
				FileDownload.removeLisstenFiles();
				ListenDataMan.getListenDataMan().removeAllDownloadListen();
				ToastUtils.show(SettingActivity.this, "已清除");
			}
		});
		updateAppBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before the first update query succeeds, appUpdate is null, so a tap does
				// nothing.
				if (appUpdate != null) {
					updateApp(appUpdate);
				}
			}
		});

		View exitBtn = findViewById(R.id.exitBtn);
		exitBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserDataMan.getUserDataMan().unLogin();
				ToastUtils.show("退出成功！");
				SettingActivity.this.finish();
			}
		});

		User u = UserDataMan.getUserDataMan().getUser();
		// The exit button becomes visible only when a user is logged in; otherwise it keeps the
		// visibility set by the layout.
		if (u != null) {
			exitBtn.setVisibility(View.VISIBLE);
		}
		
		View toAdviceBtn = findViewById(R.id.toAdviceBtn);
		toAdviceBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SettingNavigator.showAdvice(SettingActivity.this);
			}
		});

		View toMarketBtn = findViewById(R.id.toMarketBtn);
		toMarketBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MarketHelper.openMarket(SettingActivity.this);
			}
		});
	}

	public void updateAppVersion() {
		// Failures are ignored, which leaves appUpdate and the label unchanged. Because onResume
		// calls this method, each resume while a newer version exists opens the upgrade dialog
		// again.
		AppUpdateDataMan.getAppUpdateDataMan().listAppUpdate(
				new HttpModuleHandleListener() {
					@Override
					public void onFail(Object modulebean, String errormsg) {
					}

					@Override
					public void onComplete(Object result, Object modulebean) {
						appUpdate = (AppUpdate) modulebean;
						setUpdateVersionLabel();
						updateApp(appUpdate);
					}
				});
	}

	public void toAbout(View v) {
		SettingNavigator.showAbout(this);
	}

	public void setUpdateVersionLabel() {

		// With no update data yet, the label keeps its current text. Otherwise it shows either the
		// new version name or the up-to-date message, depending on AndroidUtils.isUpdate for the
		// version code.
		if (appUpdate != null) {
			int vercode = appUpdate.getVerCode();
			String version = appUpdate.getVer();
			if (AndroidUtils.isUpdate(vercode, this)) {
				updateInfo.setText("发现新版本" + version);
			} else {
				updateInfo.setText("已是最新版本");
			}
		}
	}

	public void updateApp(final AppUpdate update) {
		// The dialog appears only when AndroidUtils.isUpdate accepts the version code; otherwise
		// nothing happens.
		if (AndroidUtils.isUpdate(update.getVerCode(), this)) {
			showUpdateNormalDia(update);
		}
	}

	private void showUpdateNormalDia(final AppUpdate update) {
		// The dialog title joins the update title with its version code, and confirming passes
		// that same string to downloadApp.
		DialogUtils.showConfirmNormalDia("发现新版本：" + update.getTitle() + " "
				+ update.getVerCode(), update.getRemark(), "升级", "取消", this,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						downloadApp(update.getTitle() + " " + update.getVerCode());
					}
				});
	}
	
	public void downloadApp(String title){
		// Allows one download at a time in this activity: a fresh AppDData replaces the old one
		// only when none exists yet or the old one has stopped downloading.
		if(appData!=null&&appData.isDownloading()){
			ToastUtils.show(this, "已在下载了，请稍后!");			
		}else{
			// The URL is read from the appUpdate field and not from the dialog's argument; both
			// paths that reach this method pass that same object.
			appData = new AppDData(appUpdate.getUrl(), "多听英语");
			AppDownload appDownload = new AppDownload(this,appData);
			appDownload.startDownload();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The listeners are attached by now, so any toggle whose state changes here runs its
		// listener and saves the same value back, including the link between toggles 2 and 3.
		mTogBtn1.setChecked(SuperDataMan.getPref(SuperDataMan.SETTING_2G,
				false));
		mTogBtn2.setChecked(SuperDataMan.getPref(
				SuperDataMan.SETTING_PLAY_CLOSE, true));
		mTogBtn3.setChecked(SuperDataMan.getPref(
				SuperDataMan.SETTING_PLAY_BACKGROUND, false));
		mTogBtn4.setChecked(SuperDataMan.getPref(SuperDataMan.SETTING_PUSH,
				true));

		// Starts a new update query on every resume, not just the first one.
		updateAppVersion();
	}

}
