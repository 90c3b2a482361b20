/*
 * Checks whether an intent has a receiving activity before it is started.
 */
package com.tormevex.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Intent checks.
 */
public class IntentUtils {

    /**
     * Whether some installed activity answers the intent, so startActivity will not throw.
     */
    public static boolean deviceCanHandleIntent(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        // MATCH_DEFAULT_ONLY limits the query to activities with CATEGORY_DEFAULT, the ones an
        // implicit startActivity can reach.
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
