/*
 * Answers questions about other apps on the device: whether a package is present, which it
 * delegates to Utils.isAppInstall, and which version name it has, which it reads directly from the
 * package manager.
 */
package com.tormevex.user;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tormevex.base.util.Utils;

/**
 * Asks the package manager about other apps on the device (the QQ and Weibo clients the sign-in
 * needs).
 */
public class PackageUtil {

    public static boolean isInstalled(Context context, String packageName) {
        return Utils.isAppInstall(packageName, context);
    }

    /**
     * The version name of an installed app, or null when it is not installed.
     */
    public static String getPkgVersionName(Context context, String packageName) {
        try {
            // Flags 0 asks only for the basic PackageInfo; a package that is not installed throws
            // NameNotFoundException, and that exception becomes the null return.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
