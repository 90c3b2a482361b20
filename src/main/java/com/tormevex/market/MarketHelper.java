package com.tormevex.market;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.tormevex.base.util.ToastUtils;

/**
 * Opens this app's page in the app market installed on the device, so the user can rate it.
 */
public class MarketHelper {

    public static void openMarket(Activity activity) {
        // getPackageName makes the link point to this app's own id.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show("没有找到应用市场");
        }
    }
}
