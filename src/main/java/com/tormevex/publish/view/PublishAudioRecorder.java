/*
 * Records a voice reply from the microphone while a speech recogniser transcribes it, and lets the
 * user play back or drop the result. A tap on the record button switches between startRecord and
 * stopRecord, and a runnable on the handler can also end a recording when the maximum time is
 * reached. The recording flag, the MediaRecorder, the kept audio file and the recognised text make
 * up the panel's state, and showState redraws the labels and buttons from that state after every
 * change. Listeners set from outside are told when recording starts, when playback starts and
 * stops, when the marker should show or go, and when each transcription arrives.
 */
package com.tormevex.publish.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevex.base.AudioMgr;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.etool.common.SpeechRecognizeManager;
import com.tormevex.publish.util.PhotoUtils;

import java.io.File;

/**
 * Voice panel of the compose views. A tap on the record button records into the output path while
 * the speech engine listens; a second tap (or the maximum time) stops. The recording can then be
 * played or dropped, and the recognised text is kept as the translate text.
 */
public class PublishAudioRecorder extends LinearLayout implements View.OnClickListener {

	private TextView recordButton;
	private TextView stateText;
	private TextView playButton;
	private TextView deleteButton;
	private TextView resultText;

	private AudioRecorderActionListener audioRecorderActionListener;
	private AudioPlayerActionListener audioPlayerActionListener;
	private MarkerListener audioMarkerListener;
	private TranslateListener translateListener;

	/**
	 * Non-null only between a successful start and the next stop or reset, which both release it
	 * and set it back to null.
	 */
	private MediaRecorder mediaRecorder;
	private final SpeechRecognizeManager recognizer = new SpeechRecognizeManager();
	private final Handler handler = new Handler();
	/**
	 * Cleared at each start, so a path given through setOutputPath is used only when the action
	 * listener sets it inside onRecordStart.
	 */
	private String outputPath;
	/**
	 * Set only when a recording stops cleanly; getAudio returns it, and it decides whether the
	 * play and delete buttons are shown.
	 */
	private File audio;
	private long recordStart;
	private long recordLength;
	/**
	 * In milliseconds; it is read when a recording starts to schedule the stop, so a change takes
	 * effect from the next recording.
	 */
	private long maxRecordTime = 60 * 1000;
	private boolean recording = false;
	private String translateText = "";

	/**
	 * The recording check stops a late run from acting; stopRecord and resetAudio also remove this
	 * callback first.
	 */
	private final Runnable maxTimeReached = new Runnable() {
		@Override
		public void run() {
			if (recording) {
				stopRecord();
			}
		}
	};

	public PublishAudioRecorder(Context context) {
		super(context);
		initViews();
	}

	public PublishAudioRecorder(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setBackgroundColor(0xFFFFFFFF);
		setPadding(0, dp(10), 0, dp(10));

		recordButton = newText("点击开始录音", 16, 0xFF1E88E5);
		recordButton.setPadding(dp(20), dp(12), dp(20), dp(12));
		recordButton.setOnClickListener(this);
		addView(recordButton);

		stateText = newText("", 13, 0xFF808080);
		addView(stateText);

		resultText = newText("", 15, 0xFF333333);
		resultText.setVisibility(View.GONE);
		addView(resultText);

		LinearLayout actions = new LinearLayout(getContext());
		actions.setOrientation(LinearLayout.HORIZONTAL);
		playButton = newText("播放录音", 15, 0xFF1E88E5);
		deleteButton = newText("删除录音", 15, 0xFF1E88E5);
		for (TextView button : new TextView[]{playButton, deleteButton}) {
			button.setPadding(dp(16), dp(8), dp(16), dp(8));
			button.setOnClickListener(this);
			actions.addView(button);
		}
		addView(actions);
		showState();
	}

	private TextView newText(String text, int sp, int color) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		view.setTextColor(color);
		view.setGravity(Gravity.CENTER);
		return view;
	}

	/**
	 * Converts density-independent pixels to pixels and truncates, e.g. dp(10) on a density-2.0
	 * screen gives 20.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	@Override
	public void onClick(View v) {
		if (v == recordButton) {
			if (recording) {
				stopRecord();
			} else {
				startRecord();
			}
		} else if (v == playButton) {
			playRecord();
		} else if (v == deleteButton) {
			clearRecording();
		}
	}

	/**
	 * The action listener may set the output path; without one a new path in the app's audio folder
	 * is used. A recorder that cannot start leaves the panel as it was.
	 */
	private void startRecord() {
		// Stops any playback first so the player and the microphone are not in use at the same
		// time.
		AudioMgr.stop();
		// Reset before the listener runs so that a path from an earlier recording is not reused
		// unless the listener sets it again.
		outputPath = null;
		if (audioRecorderActionListener != null) {
			audioRecorderActionListener.onRecordStart(this);
		}
		if (TextUtils.isEmpty(outputPath)) {
			outputPath = PhotoUtils.newAudioPath(getContext());
		}
		MediaRecorder recorder = new MediaRecorder();
		// MediaRecorder needs these calls in this order: source, format, encoder, output file,
		// then prepare and start.
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(outputPath);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			recorder.release();
			ToastUtils.show("无法录音，请检查麦克风");
			return;
		}
		// Fields change only after start has succeeded, so on failure the recording flag and any
		// kept audio stay as they were.
		mediaRecorder = recorder;
		recording = true;
		recordStart = System.currentTimeMillis();
		// Clears the previous recording's text before the new transcription arrives.
		setTranslateText("");
		recognizer.start(getContext(), new SpeechRecognizeManager.ResultListener() {
			@Override
			public void onResult(String text) {
				setTranslateText(text);
				if (translateListener != null) {
					translateListener.translate(text);
				}
			}
		});
		// Schedules the automatic stop, e.g. with the default 60000 ms the recording ends after
		// one minute unless it is tapped earlier.
		handler.postDelayed(maxTimeReached, maxRecordTime);
		showState();
	}

	/**
	 * Ends the recording: the file becomes the panel's audio, and the speech engine delivers its text.
	 */
	private void stopRecord() {
		// Cancels the pending timer so it cannot fire again after this stop.
		handler.removeCallbacks(maxTimeReached);
		recording = false;
		try {
			// MediaRecorder.stop throws when no valid audio was captured, for example after a very
			// short tap.
			mediaRecorder.stop();
		} catch (Exception e) {
			// On failure the recogniser is cancelled rather than stopped, and clearRecording also
			// drops any recording that was kept from before.
			mediaRecorder.release();
			mediaRecorder = null;
			recognizer.cancel();
			ToastUtils.show("录音失败，请重试");
			clearRecording();
			return;
		}
		mediaRecorder.release();
		mediaRecorder = null;
		// Wall-clock duration, e.g. a start at 1000 and a stop at 13500 give 12500 ms, which
		// showState shows as 12 seconds because it divides by 1000 as integers.
		recordLength = System.currentTimeMillis() - recordStart;
		audio = new File(outputPath);
		// Stop rather than cancel, so the recogniser still delivers its result through the
		// listener set at start.
		recognizer.stop();
		if (audioMarkerListener != null) {
			audioMarkerListener.show();
		}
		showState();
	}

	/**
	 * Does nothing without a kept recording; both listeners are told before playback starts, and
	 * the player listener is told again when it ends.
	 */
	private void playRecord() {
		if (audio == null) {
			return;
		}
		if (audioRecorderActionListener != null) {
			audioRecorderActionListener.onRecordPlay(this);
		}
		if (audioPlayerActionListener != null) {
			audioPlayerActionListener.onPlayStart(this);
		}
		AudioMgr.startPlayVoice(audio.getAbsolutePath(), new AudioMgr.SuccessListener() {
			@Override
			public void success() {
			}

			@Override
			public void playover() {
				if (audioPlayerActionListener != null) {
					audioPlayerActionListener.onPlayStop(PublishAudioRecorder.this);
				}
			}
		});
	}

	private void setTranslateText(String text) {
		// Null becomes "", so getTranslateText never returns null; the result line stays hidden
		// while the text is empty.
		translateText = text == null ? "" : text;
		resultText.setText(translateText);
		resultText.setVisibility(TextUtils.isEmpty(translateText) ? View.GONE : View.VISIBLE);
	}

	/**
	 * There are three states: recording, holding a recording, or empty; the play and delete
	 * buttons appear only in the second.
	 */
	private void showState() {
		if (recording) {
			recordButton.setText("正在录音，点击停止");
			stateText.setText("最长" + (maxRecordTime / 1000) + "秒");
		} else if (audio != null) {
			recordButton.setText("重新录音");
			stateText.setText("录音" + (recordLength / 1000) + "秒");
		} else {
			recordButton.setText("点击开始录音");
			stateText.setText("");
		}
		playButton.setVisibility(audio != null && !recording ? View.VISIBLE : View.GONE);
		deleteButton.setVisibility(audio != null && !recording ? View.VISIBLE : View.GONE);
	}

	/**
	 * The last finished recording, or null when there is none.
	 */
	public File getAudio() {
		return audio;
	}

	public long getRecordLengthInMillis() {
		return recordLength;
	}

	/**
	 * What the speech engine recognised in the last recording; "" when nothing.
	 */
	public CharSequence getTranslateText() {
		return translateText;
	}

	/**
	 * Drops the recording and its text; the file stays on disk for a copy that is still uploading.
	 */
	public void clearRecording() {
		audio = null;
		recordLength = 0;
		setTranslateText("");
		if (audioMarkerListener != null) {
			audioMarkerListener.dismiss();
		}
		showState();
	}

	/**
	 * Stops a recording or playback in progress without keeping it, and clears the panel.
	 */
	public void resetAudio() {
		if (recording) {
			handler.removeCallbacks(maxTimeReached);
			recording = false;
			// Stop failures are ignored here because the recording is thrown away anyway; the
			// recorder is released either way.
			try {
				mediaRecorder.stop();
			} catch (Exception e) {
			}
			mediaRecorder.release();
			mediaRecorder = null;
			// Cancelled so that no late result overwrites the text that is about to be cleared.
			recognizer.cancel();
		}
		// Also stops playback of a kept recording before clearing it.
		AudioMgr.stop();
		clearRecording();
	}

	public void setMaxRecordTime(long time) {
		this.maxRecordTime = time;
	}

	/**
	 * Takes effect only when called from onRecordStart, because startRecord clears the path just
	 * before calling that method.
	 */
	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	public void setAudioRecorderActionListener(AudioRecorderActionListener audioRecorderActionListener) {
		this.audioRecorderActionListener = audioRecorderActionListener;
	}

	public void setAudioPlayerActionListener(AudioPlayerActionListener audioPlayerActionListener) {
		this.audioPlayerActionListener = audioPlayerActionListener;
	}

	public void setAudioMarkerListener(MarkerListener audioMarkerListener) {
		this.audioMarkerListener = audioMarkerListener;
	}

	public void setTranslateListener(TranslateListener translateListener) {
		this.translateListener = translateListener;
	}
}
