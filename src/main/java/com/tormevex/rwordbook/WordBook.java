/*
 * Serializable record for one word-book entry, with Gson-exposed fields for the word, its
 * meanings, spelling, ids and time. isSpecial is not exposed and marks a letter-header row built
 * by the list screens. Equality compares only the word text, ignoring case.
 */
package com.tormevex.rwordbook;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class WordBook implements Serializable {

	@Expose
	private String word;
	@Expose
	private String content;
	@Expose
	private Long id;
	@Expose
	private Long time;
    @Expose
    private Long newsId;
	@Expose
	private String spell;
	@Expose
	private String means;
	@Expose
	private String line;
    @Expose
    private String spellUS;
	@Expose
	private String speakResourceUrl;
	@Expose
	private String x;
	@Expose
	private String y;

	private boolean isSpecial;


	@Override
	public boolean equals(Object obj) {
		// Two entries are equal when this entry's word is non-null and matches the other's word
		// ignoring case, so "Apple" equals "apple". If this side's word is null, the result is
		// false for any argument, itself included.
		if (obj instanceof  WordBook) {
			WordBook other = (WordBook) obj;
			if (word != null && other != null) {
				return word.equalsIgnoreCase(other.getWord());
			}
		}
		return false;
	}

    public String getSpellUS() {
        return spellUS;
    }

    public void setSpellUS(String spellUS) {
        this.spellUS = spellUS;
    }

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	public String getSpeakResourceUrl() {
		// With no stored URL, builds a dictionary voice URL from the raw word with type=2.
		// getUkSpeakResourceUrl differs only in using type=1. Both return the stored URL unchanged
		// when one is set.
		return speakResourceUrl == null ?
				"http://dict.youdao.com/dictvoice?audio="+word + "&type=2":
				speakResourceUrl;
	}

	public String getUkSpeakResourceUrl() {
		return speakResourceUrl == null ?
				"http://dict.youdao.com/dictvoice?audio="+word + "&type=1":
				speakResourceUrl;
	}

	public void setSpeakResourceUrl(String speakResourceUrl) {
		this.speakResourceUrl = speakResourceUrl;
	}

	public String getSpell() {
		return spell;
	}

	public void setSpell(String spell) {
		this.spell = spell;
	}

	public String getMeans() {
		return means;
	}

	public void setMeans(String means) {
		this.means = means;
	}

	public boolean isSpecial() {
		return isSpecial;
	}

	public String getLine() {
		return line;
	}

	public void setLine(String line) {
		this.line = line;
	}

	public Long getNewsId() {
		return newsId;
	}

	public void setNewsId(Long newsId) {
		this.newsId = newsId;
	}

	public void setSpecial(boolean isSpecial) {
		this.isSpecial = isSpecial;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
