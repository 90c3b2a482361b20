/*
 * Both callbacks receive the recorder itself, so one listener can serve several recorders.
 */
package com.tormevex.publish.view;

/**
 * Told when the recorder starts a new recording (the place to set its output path) and when it
 * plays the recording back.
 */
public interface AudioRecorderActionListener {
	void onRecordStart(PublishAudioRecorder audioRecorder);
	void onRecordPlay(PublishAudioRecorder audioRecorder);
}
