/*
 * Gson-mapped bean of a note that ties a line of text to the article it came from, through that
 * article's id, type and title.
 */
package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A note on a line of an article: the line text and the article it belongs to.
 */
public class Note implements Serializable {

    @Expose
    private String content;
    /**
     * Kept as a String, unlike the Long ids of the article beans, so a numeric id has to be turned
     * into text before it is stored here.
     */
    @Expose
    private String targetId;
    /**
     * Holds a type word chosen by whoever writes the note; this class does not restrict its
     * values.
     */
    @Expose
    private String targetType;
    @Expose
    private String targetTitle;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public String getTargetTitle() {
        return targetTitle;
    }

    public void setTargetTitle(String targetTitle) {
        this.targetTitle = targetTitle;
    }
}
