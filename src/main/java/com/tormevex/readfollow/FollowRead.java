/*
 * Holds one follow-read sentence as read from the server or the local store, as plain fields with
 * getters and setters. It is Serializable, like its BlankWord items, so the whole sentence can be
 * serialised together with its blanks.
 */
package com.tormevex.readfollow;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * One follow-read sentence of a lesson: the text (content, space-separated words), its audio
 * (speakUrl, speakTime in ms), the words left blank for dictation, and the lesson it belongs to
 * (fromId, source, fromTitle).
 */
public class FollowRead implements Serializable {

    /**
     * A boxed Long, so it is null when the reply has no value.
     */
    @Expose
    private Long id;
    @Expose
    private String fromId;
    @Expose
    private String source;
    /**
     * Plain text once FollowReadDataMan has decrypted it; its space-separated words are what
     * BlankWord offsets index into.
     */
    @Expose
    private String content;
    @Expose
    private String speakUrl;
    @Expose
    private List<BlankWord> blankWords;
    @Expose
    private String fromTitle;
    /**
     * Boxed, so it is null when the reply has no value; measured in milliseconds.
     */
    @Expose
    private Integer speakTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSpeakUrl() {
        return speakUrl;
    }

    public void setSpeakUrl(String speakUrl) {
        this.speakUrl = speakUrl;
    }

    public List<BlankWord> getBlankWords() {
        return blankWords;
    }

    public void setBlankWords(List<BlankWord> blankWords) {
        this.blankWords = blankWords;
    }

    public String getFromTitle() {
        return fromTitle;
    }

    public void setFromTitle(String fromTitle) {
        this.fromTitle = fromTitle;
    }

    public Integer getSpeakTime() {
        return speakTime;
    }

    public void setSpeakTime(Integer speakTime) {
        this.speakTime = speakTime;
    }
}
