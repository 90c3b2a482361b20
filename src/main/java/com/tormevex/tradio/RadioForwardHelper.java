/*
 * Static helpers that open the radio screens from an activity using the app's open-in and open-out
 * animations. Each launch adds FLAG_ACTIVITY_NEW_TASK and starts the activity for a result with
 * request code 0. The category launch also passes the category key as "type" and its display name
 * as "showType", the extras RadioCategoryActivity reads.
 */
package com.tormevex.tradio;

import android.app.Activity;
import android.content.Intent;

public class RadioForwardHelper {
    /**
     * This only sets the exit animation and does not end the activity itself. Android applies
     * overridePendingTransition to the transition right after finish, so it takes effect when
     * called just after the activity's own finish.
     */
    public static void finish(final Activity activity){
        activity.overridePendingTransition(0, R.anim.base_open_out_anim);
    }

    public static void toQueryCategoryRadioActivity(final Activity activity, String radioCategoryKey, String radioCategoryName) {
        Intent intent = new Intent(activity, RadioCategoryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", radioCategoryKey);
        intent.putExtra("showType", radioCategoryName);

        activity.startActivityForResult(intent, 0);
        // The transition is set right after starting the activity, so it applies to that launch.
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    public static void toRadioMallActivity(final Activity activity) {
        Intent intent = new Intent(activity, RadioMallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    public static void toRadioHistoryActivity(final Activity activity) {
        Intent intent = new Intent(activity, RadioHistoryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    public static void toMyRadioActivity(final Activity activity) {
        Intent intent = new Intent(activity, MyRadioActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }
}
