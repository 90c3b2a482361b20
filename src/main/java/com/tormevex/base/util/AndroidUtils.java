/*
 * Answers two device questions through the given Context. One is whether an active network is
 * connected, where checkNetwork also shows a toast when it is not. The other is whether an update
 * server's version code is higher than the installed one.
 */
package com.tormevex.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Device checks: network state and whether a version code from the update server is newer than
 * the installed app.
 */
public class AndroidUtils {

    public static boolean isNetworkConnected(Context context) {
        // A null context, or a missing connectivity service, counts as offline rather than
        // throwing.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, e.g. in airplane mode.
        return info != null && info.isConnected();
    }

    /**
     * Same as isNetworkConnected, and tells the user when there is no network.
     */
    public static boolean checkNetwork(Context context) {
        if (isNetworkConnected(context)) {
            return true;
        }
        ToastUtils.show(context, "网络不可用，请检查网络设置");
        return false;
    }

    /**
     * True when verCode is greater than the installed versionCode.
     */
    public static boolean isUpdate(int verCode, Context context) {
        // Example: with installed versionCode 42, verCode 43 gives true and 42 gives false.
        return verCode > getVersionCode(context);
    }

    private static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, 0 makes any positive verCode count as an update.
            return 0;
        }
    }
}
