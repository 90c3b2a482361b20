/*
 * Starts the question screen for a listening article, passing the article as "la", the id, and the
 * fixed type "listen", with a custom open animation.
 */
package com.tormevex.listen.question;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.listen.R;

public class QuestionForwardHelper {

	public static void toQuestionDetailActivity(Activity activity, ListenActicle tipics, String id) {
		Intent intent = new Intent(activity, QuestionDetailActivity.class);
		intent.putExtra("la", tipics);
		intent.putExtra("id", id);
		intent.putExtra("type", "listen");
		// Sets the new-task flag on the launch intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.base_open_in_anim,
				R.anim.base_open_out_anim);
	}
}
