/*
 * Holds one word lookup: the word, its UK and US spellings, meaning, source sentence, news id,
 * query time and screen coordinates. Fields marked @Expose are the ones Gson handles when it is
 * set to exclude fields without that annotation. The spelling getters turn the bare bracket
 * markers into empty strings, so callers can test them with TextUtils.isEmpty.
 */
package com.tormevex.rtranslate;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

public class WordQuery  {
	@Expose
	private String word, spell, spellUK, usSpell, mean, speakResourceUrl;
	@Expose
	private Long newsId,queryTime;
	private String date;
	private String x,y;
	@Expose
	private String sentence;
	
	/**
	 * True only when this word is non-null, the other query is non-null and their words differ
	 * ignoring case, which includes the other word being null.
	 */
	public boolean matchPhrase(WordQuery wordQuery) {
		if (word == null) {
			return false;
		} else {
			if (wordQuery != null) {
				if (!word.equalsIgnoreCase(wordQuery.getWord())) {
					return true;
				}
			}
		}
		return false;
	}
	

	public String getUsSpell() {
		// The US spelling is blanked when it holds only the empty marker "美[]".
		if ("美[]".equalsIgnoreCase(usSpell)) {
			return "";
		}
		return usSpell;
	}

	public String getSpellUK() {
		return spellUK;
	}

	public void setSpellUK(String spellUK) {
		this.spellUK = spellUK;
	}

	public void setUsSpell(String usSpell) {
		this.usSpell = usSpell;
	}

	public String getSentence() {
		return sentence;
	}

	public void setSentence(String sentence) {
		this.sentence = sentence;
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

	public  String getWord() {
		return word;
	}

	public  void setWord(String word) {
		this.word = word;
	}

	/**
	 * The raw spell field is tested, so a spell of "英[]" counts as non-empty: getSpell then
	 * returns "" and the US spelling is never consulted.
	 */
	public String toSpellStr(){
		if(TextUtils.isEmpty(spell)){
			return getUsSpell();
		}else{
			return getSpell();
		}
	}
	
	public String getSpell() {
		if ("英[]".equalsIgnoreCase(spell)) {
			return "";
		}
		return spell;
	}

	public void setSpell(String spell) {
		this.spell = spell;
	}

	public String getMean() {
		return mean;
	}

	public void setMean(String mean) {
		this.mean = mean;
	}

	/**
	 * Built from the current word on each call, so it changes whenever the word changes; a null
	 * word puts the text "null" into it.
	 */
	public String getSpeakResourceUrl() {
		return "http://dict.youdao.com/dictvoice?audio=" + word + "&type=2";
	}
	public void setSpeakResourceUrl(String speakResourceUrl) {
		this.speakResourceUrl = speakResourceUrl;
	}

	public  Long getNewsId() {
		return newsId;
	}

	public  void setNewsId(Long newsId) {
		this.newsId = newsId;
	}

	public Long getQueryTime() {
		return queryTime;
	}

	public void setQueryTime(Long queryTime) {
		this.queryTime = queryTime;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
