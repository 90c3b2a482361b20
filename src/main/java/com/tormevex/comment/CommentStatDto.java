package com.tormevex.comment;

import com.google.gson.annotations.Expose;

/**
 * The notes on one line of an article: the line's id (the md5 of its text), how many notes it
 * has and the text of the latest one.
 */
public class CommentStatDto {
    @Expose
    private String targetId;
    @Expose
    private int count;
    @Expose
    private String content;

    public String getTargetId() {
        return targetId;
    }

    public int getCount() {
        return count;
    }

    public String getContent() {
        return content;
    }
}
