/*
 * The Gson model of a user message. status is the only field with a setter, the one used to record
 * that the message was read.
 */
package com.tormevex.msg;

import android.text.Html;

import com.google.gson.annotations.Expose;

/**
 * A message for the logged-in user, as ReceiveMsgsHandler sends it and the msg table keeps it (as
 * Gson JSON). updateTime identifies it; status 0 means unread, 1 read. source is the type key
 * (listen, radio, followread...) and targetId what it is about.
 */
public class Msg {

    /**
     * A Long, so it stays null when absent from the JSON.
     */
    @Expose
    private Long id;
    @Expose
    private String content;
    @Expose
    private String fromId;
    @Expose
    private String fromImgUrl;
    @Expose
    private String fromLabel;
    @Expose
    private String source;
    @Expose
    private String targetId;
    /**
     * A Long rather than a long, so a missing time is null; callers that unbox it must check for
     * null first.
     */
    @Expose
    private Long updateTime;
    /**
     * isReaded treats any nonzero value as read, not just 1.
     */
    @Expose
    private int status;
    @Expose
    private int type;

    public Long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    /**
     * The content as shown in a row; it may carry simple html marks such as &lt;b&gt;.
     */
    public CharSequence toFormatContent() {
        // Null content becomes an empty text instead of failing; Html.fromHtml turns the tags into
        // styled spans.
        return Html.fromHtml(content == null ? "" : content);
    }

    public String getFromId() {
        return fromId;
    }

    public String getFromImgUrl() {
        return fromImgUrl;
    }

    public String getFromLabel() {
        return fromLabel;
    }

    public String getSource() {
        return source;
    }

    public String getTargetId() {
        return targetId;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public boolean isReaded() {
        return status != 0;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }
}
