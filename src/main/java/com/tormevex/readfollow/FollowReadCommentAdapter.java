/*
 * Extends CommentAdapter so that voice comments with recognised text read as a follow-read of this
 * item's sentence.
 */
package com.tormevex.readfollow;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.tormevex.comment.Comment;
import com.tormevex.comment.CommentAdapter;

import java.util.List;

/**
 * The comment rows of a follow-read item. A voice comment is a reading of the item's text, so the
 * row shows what the speech engine heard next to it.
 */
public class FollowReadCommentAdapter extends CommentAdapter {

    private FollowRead followRead;

    public FollowReadCommentAdapter(Context context, List<Comment> list, Handler handler) {
        super(context, list, handler);
    }

    public void setFollowRead(FollowRead followRead) {
        this.followRead = followRead;
    }

    /**
     * Shows the given comments in place of the ones shown before, so row positions are positions
     * in that list.
     */
    public void addData(List<Comment> datas) {
        // Keeps the caller's list itself, not a copy, so reset below clears that same list.
        this.list = datas;
        notifyDataSetChanged();
    }

    /** Empties the rows. */
    public void reset() {
        if (list != null) {
            list.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    protected String spokenText(Comment comment) {
        if (TextUtils.isEmpty(comment.getSpeakUrl()) || TextUtils.isEmpty(comment.getTranslateText())) {
            return super.spokenText(comment);
        }
        // E.g. the sentence "Good morning" heard as "good morning" gives 跟读“Good morning”：good
        // morning; without a sentence the label is just 跟读：.
        String label = followRead == null || TextUtils.isEmpty(followRead.getContent()) ? "跟读：" : "跟读“" + followRead.getContent() + "”：";
        return label + comment.getTranslateText();
    }
}
