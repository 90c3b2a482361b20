package com.tormevex.comment;

import com.google.gson.annotations.Expose;

/**
 * How many comments one target has ({"targetId","source","commentCount"} of the summary reply).
 */
public class CommentSummary {

    @Expose
    private String targetId;
    @Expose
    private String source;
    @Expose
    private int commentCount;

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
}
