/*
 * An immutable pair: the constructor fixes both values, which are only read afterwards, with no
 * null checks.
 */
package com.tormevex.rtranslate;

/**
 * One example sentence and its translation, as the tran endpoint returns them (orgSent, tranSent).
 */
public class TranslateWord {
	private String sentence;
	private String means;

	public TranslateWord(String sentence, String means) {
		this.sentence = sentence;
		this.means = means;
	}

	public String getSentence() {
		return sentence;
	}

	public String getMeans() {
		return means;
	}
}
