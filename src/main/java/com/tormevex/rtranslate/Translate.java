/*
 * A plain data holder for Gson. Every field carries @Expose, so a Gson set to honour @Expose reads
 * and writes all six. The setters store values as given, without checks or conversion.
 */
package com.tormevex.rtranslate;

import com.google.gson.annotations.Expose;

/**
 * One translation in the history: the input text, its meaning, the optional recording (path or
 * uploaded url and its length in milliseconds) and an optional image url.
 */
public class Translate {
	@Expose
	private String content;
	@Expose
	private String means;
	@Expose
	private String speakUrl;
	/**
	 * Stays 0, the default of a long, when it is never set or is missing from the JSON.
	 */
	@Expose
	private long speakTime;
	@Expose
	private long createTime;
	@Expose
	private String imgUrl;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMeans() {
		return means;
	}

	public void setMeans(String means) {
		this.means = means;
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

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
