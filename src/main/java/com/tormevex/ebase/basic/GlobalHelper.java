/*
 * Static bridges so one module can act on another without holding it. The stop methods let a
 * player silence the others, and the open methods route to the note, follow-read and listening
 * screens by id and source. There is no state; each call goes straight to the target class.
 */
package com.tormevex.ebase.basic;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.tormevex.comment.CommentHomeActivity;
import com.tormevex.ebase.data.Note;
import com.tormevex.listen.ListenMgr;
import com.tormevex.listen.ListenerBrowserActivity;
import com.tormevex.readfollow.FollowReadMoreDetailActivity;
import com.tormevex.tradio.RadioMgr;

/**
 * Cross-module actions the screens of one part take on another part.
 */
public class GlobalHelper {

    /**
     * Stops the live radio stream, so that only one source plays.
     */
    public static void stopRadio() {
        // Unlike stopListen, there is no playing check; release is called every time.
        RadioMgr.release();
    }

    /**
     * Stops the listening audio that is playing, so that only one source plays.
     */
    public static void stopListen() {
        // Stops only when something is playing.
        if (ListenMgr.isPlaying()) {
            ListenMgr.stop();
        }
    }

    /**
     * Opens the notes on one line of an article, where a new note on it can be written.
     */
    public static void openNote(Activity activity, Note note) {
        CommentHomeActivity.open(activity, note);
    }

    /**
     * Opens the follow-read item of an article line by its id.
     */
    public static void openFollow(String lineId, Activity activity) {
        FollowReadMoreDetailActivity.open(lineId, activity);
    }

    /**
     * Opens what a message is about: the listening article (source "listen") or the follow-read
     * (source "followread") with the target's id. Other sources have no screen in this app.
     */
    public static void open(String targetId, String source, Context context) {
        // Either value missing means no screen is opened.
        if (targetId == null || source == null) {
            return;
        }
        if ("listen".equals(source)) {
            // Long.valueOf throws NumberFormatException unless targetId holds a decimal number.
            ListenerBrowserActivity.openMsgById(Long.valueOf(targetId), context);
        } else if ("followread".equals(source)) {
            // Any other source falls through and nothing opens.
            FollowReadMoreDetailActivity.open(targetId, context);
        }
    }

    /**
     * Would link the view to the sender's page in the community (quanzi), which this app does not
     * have, so the view stays without a link.
     */
    public static void bindToQuanziIndex(View view, Context context, String fromId) {
    }
}
