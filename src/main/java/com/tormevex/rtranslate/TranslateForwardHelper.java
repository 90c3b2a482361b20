/*
 * Opens TranslateActivity from a given activity, optionally passing a line of text to translate as
 * the "translateLine" extra, and plays the module's open animations. Both overloads use request
 * code 0 and add FLAG_ACTIVITY_NEW_TASK.
 */
package com.tormevex.rtranslate;

import android.app.Activity;
import android.content.Intent;

public class TranslateForwardHelper {

	public static void toTranslateActivity(Activity activity) {
		Intent intent = new Intent(activity, TranslateActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		activity.startActivityForResult(intent, 0);
		// Called right after starting the activity so the animations apply to this transition.
		activity.overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
	}

	public static void toTranslateActivity(Activity activity, String line) {
		Intent intent = new Intent(activity, TranslateActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("translateLine", line);

		activity.startActivityForResult(intent, 0);
		activity.overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
	}

}
