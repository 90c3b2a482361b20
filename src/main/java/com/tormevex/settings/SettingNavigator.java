/*
 * Static helpers with no state of their own. Each one needs a live Activity to start a screen or
 * show a dialog.
 */
package com.tormevex.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import com.tormevex.base.UserConfig;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.listen.ListenForwardHelper;

/**
 * Opens the screens the settings link to: the feedback screen and the about box.
 */
public class SettingNavigator {

    /**
     * The feedback screen, with the app itself as the subject of the feedback.
     */
    public static void showAdvice(Activity activity) {
        // The feedback screen takes a ListenActicle, so one is built by hand with id 0 and a fixed
        // title rather than taken from content.
        ListenActicle subject = new ListenActicle();
        subject.setId(0L);
        subject.setTitle("意见反馈");
        ListenForwardHelper.toListenFeedActivity(activity, subject);
    }

    /**
     * A box with the app's name and version.
     */
    public static void showAbout(Activity activity) {
        // Starts empty so that a missing package or a null versionName still yields a message,
        // such as the app name followed by a space.
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        String name = UserConfig.APP_NAME != null ? UserConfig.APP_NAME : "";
        new AlertDialog.Builder(activity)
                .setTitle("关于")
                .setMessage(name + " " + (version == null ? "" : version))
                .setPositiveButton("确定", null)
                .show();
    }
}
