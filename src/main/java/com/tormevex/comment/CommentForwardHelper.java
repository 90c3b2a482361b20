/*
 * A static entry point for other modules to open CommentHomeActivity with a target id, source and
 * title, using the app's open transition.
 */
package com.tormevex.comment;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.base.R;

/**
 * Opens the comment screen of any target (a radio, an article) by its id and source.
 */
public class CommentForwardHelper {

    public static void toCommentActivity(Activity activity, Long targetId, String title, String source) {
        // A null target id does nothing; title and source may be null and then travel as null
        // extras.
        if (activity == null || targetId == null) return;
        Intent intent = new Intent(activity, CommentHomeActivity.class);
        intent.putExtra("targetId", targetId);
        intent.putExtra("source", source);
        intent.putExtra("title", title);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }
}
