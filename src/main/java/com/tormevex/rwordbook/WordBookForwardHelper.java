/*
 * Static navigation helpers that each open one word-book screen through an explicit Intent. Every
 * helper adds FLAG_ACTIVITY_NEW_TASK, starts the screen with request code 0 and plays the same
 * open animation pair. Some helpers also pass data as extras: a WordBookMenu under "menu", or the
 * strings "id" and "type". The extra keys are the contract with the target screens.
 * WordBookGroupActivity, WordBookListActivity and WordBookMenuDetailActivity read "menu" back with
 * getSerializableExtra and cast it, so changing a key or the value type breaks them. The class
 * keeps no state.
 */
package com.tormevex.rwordbook;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.rtranslate.R;

public class WordBookForwardHelper {

    public static void toWordBookMenuDetailActivity(WordBookMenu menu,
            Activity activity) {
        Intent intent = new Intent(activity, WordBookMenuDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The target reads this with getSerializableExtra("menu"), so the key and the serializable
        // WordBookMenu type must stay in step with that read.
        intent.putExtra("menu", menu);
        // Every helper uses request code 0, so a caller's onActivityResult cannot tell from the
        // code alone which screen returned.
        activity.startActivityForResult(intent, 0);
        // This call comes after the start call so that it applies to the transition just begun;
        // each helper repeats this animation pair.
        activity.overridePendingTransition(
                R.anim.rtranslate_activity_open_in_anim,
                R.anim.rtranslate_activity_open_out_anim);
    }

    public static void toWordBookTabActivity(Activity activity) {
        Intent intent = new Intent(activity, WordBookTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(
                R.anim.rtranslate_activity_open_in_anim,
                R.anim.rtranslate_activity_open_out_anim);
    }

    public static void toWordBookActivity(Activity activity) {
        Intent intent = new Intent(activity, WordBookActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(
                R.anim.rtranslate_activity_open_in_anim,
                R.anim.rtranslate_activity_open_out_anim);
    }

    public static void toWordbookGroupActivity(WordBookMenu menu,
            Activity activity) {
        Intent intent = new Intent(activity, WordBookGroupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("menu", menu);
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(
                R.anim.rtranslate_activity_open_in_anim,
                R.anim.rtranslate_activity_open_out_anim);
    }

    public static void toWordbookListenListActivity(String wordid,
            String wordbookType, Activity activity) {
        Intent intent = new Intent(activity, ListenWordListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The word id and word-book type are passed exactly as given, including null, under the
        // keys "id" and "type".
        intent.putExtra("id", wordid);
        intent.putExtra("type", wordbookType);
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(
                R.anim.rtranslate_activity_open_in_anim,
                R.anim.rtranslate_activity_open_out_anim);
    }

    public static void toWordbookListActivity(WordBookMenu menu,
            Activity activity) {
        Intent intent = new Intent(activity, WordBookListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("menu", menu);
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(
                R.anim.rtranslate_activity_open_in_anim,
                R.anim.rtranslate_activity_open_out_anim);
    }

    public static void toWordBookMenuActivity(Activity activity) {
        Intent intent = new Intent(activity, WordBookMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(
                R.anim.rtranslate_activity_open_in_anim,
                R.anim.rtranslate_activity_open_out_anim);
    }
}
