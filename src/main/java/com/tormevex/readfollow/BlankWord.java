/*
 * Holds one dictation blank; it is serialisable together with its sentence.
 */
package com.tormevex.readfollow;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A word left blank in a follow-read sentence: offset is its index among the sentence's words
 * (split on spaces) and content is the word expected there.
 */
public class BlankWord implements Serializable {

    @Expose
    private int offset;
    @Expose
    private String content;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
