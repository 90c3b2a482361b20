/*
 * A plain data holder for one comment, read and written as JSON through Gson and passed between
 * screens through Serializable. The adapter reads its fields to build a row, and isReply together
 * with toTargetId links a reply to its parent within a loaded list. @Expose matters only under a
 * Gson built with excludeFieldsWithoutExposeAnnotation; under such a Gson, idx, which lacks it, is
 * neither read nor written.
 */
package com.tormevex.comment;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A comment on one of the app's items (targetId within source: an article, a radio, a follow-read
 * item). toTargetId is "0" for a top-level comment and the parent comment's id for a reply; a voice
 * comment carries speakUrl and speakTime (ms), an image comment imgUrl.
 */
public class Comment implements Serializable {

    /**
     * Boxed, so it may be null. CommentAdapter compares String.valueOf(id) with another comment's
     * toTargetId, so an id of 57 matches "57".
     */
    @Expose
    private Long id;
    @Expose
    private String source;
    @Expose
    private String targetId;
    /**
     * Held as text while id is a Long, so the link between the two is compared as strings.
     */
    @Expose
    private String toTargetId;
    @Expose
    private String fromId;
    @Expose
    private String fromLabel;
    @Expose
    private String fromImgUrl;
    @Expose
    private int contentType;
    @Expose
    private String content;
    @Expose
    private String translateText;
    @Expose
    private String imgUrl;
    @Expose
    private String speakUrl;
    /**
     * In milliseconds; the adapter shows whole seconds, with a minimum of 1.
     */
    @Expose
    private long speakTime;
    /**
     * The adapter shows a time only when this is greater than 0; otherwise the time stays blank.
     */
    @Expose
    private long createTime;
    /**
     * Read from JSON and also raised locally through addReplyCount.
     */
    @Expose
    private int replyCount;
    /** Where the comment stands in the list a screen shows (set when the list is threaded). */
    private int idx;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getToTargetId() {
        return toTargetId;
    }

    public void setToTargetId(String toTargetId) {
        this.toTargetId = toTargetId;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getFromLabel() {
        return fromLabel;
    }

    public void setFromLabel(String fromLabel) {
        this.fromLabel = fromLabel;
    }

    public String getFromImgUrl() {
        return fromImgUrl;
    }

    public void setFromImgUrl(String fromImgUrl) {
        this.fromImgUrl = fromImgUrl;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTranslateText() {
        return translateText;
    }

    public void setTranslateText(String translateText) {
        this.translateText = translateText;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getSpeakUrl() {
        return speakUrl;
    }

    public void setSpeakUrl(String speakUrl) {
        this.speakUrl = speakUrl;
    }

    public long getSpeakTime() {
        return speakTime;
    }

    public void setSpeakTime(long speakTime) {
        this.speakTime = speakTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    /** Counts one more reply in this comment's thread. */
    public void addReplyCount() {
        replyCount++;
    }

    /** True for a reply to another comment, false for a top-level comment. */
    public boolean isReply() {
        // Null, empty and "0" all mean top level: "57" is a reply and "" is not. The null test
        // comes first because length() would throw on null.
        return toTargetId != null && !"0".equals(toTargetId) && toTargetId.length() > 0;
    }
}
