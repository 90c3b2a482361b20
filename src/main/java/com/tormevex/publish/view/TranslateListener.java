/*
 * One callback that carries each transcription of a recording.
 */
package com.tormevex.publish.view;

/**
 * Receives the speech-to-text result of a recording; empty when nothing was recognised.
 */
public interface TranslateListener {
	void translate(String translateResult);
}
