/*
 * Gson-mapped statistics for one line, built by reflection from the stats reply in CommentDataMan.
 */
package com.tormevex.comment;

import com.google.gson.annotations.Expose;

/**
 * The comments (notes) on one line of an article: the line's id, how many there are and the text
 * of the latest one.
 */
public class CommentStatDto {

    @Expose
    private String targetId;
    /**
     * Stays 0 when the reply leaves it out.
     */
    @Expose
    private int count;
    @Expose
    private String content;

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
