/*
 * Each call passes the recorder, so one listener can tell several recorders apart.
 */
package com.tormevex.publish.view;

/**
 * Told when the recorder's playback of its recording starts and when it ends.
 */
public interface AudioPlayerActionListener {
	void onPlayStart(PublishAudioRecorder audioRecorder);
	void onPlayStop(PublishAudioRecorder audioRecorder);
}
