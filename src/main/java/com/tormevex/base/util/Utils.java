/*
 * Checks whether a package is installed by asking the PackageManager for its info.
 */
package com.tormevex.base.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Package checks.
 */
public class Utils {

    /**
     * Whether the app with this package name is installed.
     */
    public static boolean isAppInstall(String packageName, Context context) {
        if (packageName == null || context == null) {
            return false;
        }
        try {
            // Only whether the lookup throws matters; flag 0 requests no extra info.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
