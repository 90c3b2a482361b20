/*
 * Builds the follow-read reply bar: a hint line that toggles a hidden panel, which holds a
 * PublishAudioRecorder and a text line, next to a publish button. Clicks become ReplyListener
 * calls: the hint toggles the panel and reports the new state, and publish calls doReply. Getters
 * give the recorder's file and length and the text line's content for the post.
 */
package com.tormevex.publish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

/**
 * The voice reply bar of a follow-read item: a hint line that opens the record panel and a publish
 * button. The panel holds the recorder and the text the speech engine heard (translateText), which
 * goes with the post.
 */
public class PublishFollowReadView extends LinearLayout implements View.OnClickListener {

	private static final String DEFAULT_HINT = "点击录音，跟读这一句";

	private TextView hintText;
	private TextView publishButton;
	private LinearLayout panel;
	private PublishAudioRecorder audioRecorder;
	/**
	 * Package-private, so classes in this package can set the heard text; the recorder's
	 * FollowReadTranslateListener is built with this view.
	 */
	TextView translateText;
	private ReplyListener replyListener;

	public PublishFollowReadView(Context context) {
		super(context);
		initViews();
	}

	public PublishFollowReadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(0xFFFFFFFF);

		LinearLayout bar = new LinearLayout(getContext());
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setPadding(dp(12), dp(6), dp(8), dp(6));
		hintText = new TextView(getContext());
		hintText.setText(DEFAULT_HINT);
		hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		hintText.setTextColor(0xFF808080);
		hintText.setPadding(0, dp(8), 0, dp(8));
		hintText.setOnClickListener(this);
		// Zero width with weight 1 makes the hint take all the space the publish button leaves.
		bar.addView(hintText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		publishButton = new TextView(getContext());
		publishButton.setText("发布");
		publishButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		publishButton.setTextColor(0xFFFFFFFF);
		publishButton.setBackgroundColor(0xFF1E88E5);
		publishButton.setGravity(Gravity.CENTER);
		publishButton.setPadding(dp(14), dp(8), dp(14), dp(8));
		publishButton.setOnClickListener(this);
		bar.addView(publishButton);
		addView(bar);

		panel = new LinearLayout(getContext());
		panel.setOrientation(LinearLayout.VERTICAL);
		// Starts closed; isPanelShown reads this visibility, so it is the only record of whether
		// the panel is open.
		panel.setVisibility(View.GONE);
		audioRecorder = new PublishAudioRecorder(getContext());
		// Transcriptions from the recorder also go to a listener built with this view.
		audioRecorder.setTranslateListener(new FollowReadTranslateListener(this));
		panel.addView(audioRecorder);
		translateText = new TextView(getContext());
		translateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		translateText.setTextColor(0xFF333333);
		translateText.setPadding(dp(12), dp(4), dp(12), dp(8));
		panel.addView(translateText);
		addView(panel);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	@Override
	public void onClick(View v) {
		if (v == hintText) {
			// Toggles from the current visibility and then reports the new state, e.g. a closed
			// panel opens and the listener gets 1.
			setPopcomment(!isPanelShown());
			setDisplayStatusChanged(true);
		} else if (v == publishButton) {
			if (replyListener != null) {
				replyListener.doReply();
			}
		}
	}

	public void setHint(String hint) {
		hintText.setText(hint);
	}

	/** Shows or hides the whole bar. */
	public void setIsShow(boolean isShow) {
		setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/** Opens or closes the record panel. */
	public void setPopcomment(boolean pop) {
		panel.setVisibility(pop ? View.VISIBLE : View.GONE);
	}

	/** When changed, tells the reply listener whether the panel is now open (1) or closed (0). */
	public void setDisplayStatusChanged(boolean changed) {
		if (changed && replyListener != null) {
			// Reported even when the visibility did not change, e.g. hidePanel on a panel that is
			// already closed still sends 0.
			replyListener.onDisplayStatusChanged(isPanelShown() ? 1 : 0);
		}
	}

	public boolean isPanelShown() {
		return panel.getVisibility() == View.VISIBLE;
	}

	public void hidePanel() {
		setPopcomment(false);
		setDisplayStatusChanged(true);
	}

	/**
	 * After a post: the recording is dropped, the panel closes and the hint is the default again.
	 * The heard text stays until the next recording, so the post in progress still reads it.
	 */
	public void clearInput() {
		// The recording is dropped first, and hidePanel then reports the closed state last.
		audioRecorder.clearRecording();
		hintText.setText(DEFAULT_HINT);
		hidePanel();
	}

	/**
	 * Reads the text line, not the recorder, so it returns whatever that line shows.
	 */
	public String getTranslateText() {
		return translateText.getText().toString();
	}

	public File getAudio() {
		return audioRecorder.getAudio();
	}

	/**
	 * In milliseconds; 0 after clearInput or when nothing has been recorded.
	 */
	public long getAudioLength() {
		return audioRecorder.getRecordLengthInMillis();
	}

	public void setReplyListener(ReplyListener replyListener) {
		this.replyListener = replyListener;
	}

	public void setAudioRecorderActionListener(AudioRecorderActionListener audioRecorderActionListener) {
		audioRecorder.setAudioRecorderActionListener(audioRecorderActionListener);
	}
}
