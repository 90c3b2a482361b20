/*
 * Builds its views in code with no layout file: an icon and a text in a horizontal row, and the
 * whole bubble is its own click listener. The playing flag is the only playback state. AudioMgr
 * does the playing, and its playover callback returns the bubble to its stopped look.
 */
package com.tormevex.publish.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevex.base.AudioMgr;

/**
 * A voice bubble: a play icon and the length in seconds. A tap plays the audio url (a web url or a
 * local file path), a second tap stops it.
 */
public class PublishAudioPlayer extends LinearLayout implements View.OnClickListener {

	private ImageView playIcon;
	private TextView lengthText;
	private String audioUrl;
	/**
	 * Set only through showPlaying, so the flag and the icon always agree.
	 */
	private boolean playing = false;

	public PublishAudioPlayer(Context context) {
		super(context);
		initViews();
	}

	public PublishAudioPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0xFFE3F2FD);
		int pad = dp(6);
		// The wider right padding leaves room after the length text.
		setPadding(pad, pad, dp(16), pad);
		playIcon = new ImageView(getContext());
		playIcon.setImageResource(android.R.drawable.ic_media_play);
		addView(playIcon, new LayoutParams(dp(24), dp(24)));
		lengthText = new TextView(getContext());
		lengthText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		lengthText.setTextColor(0xFF333333);
		lengthText.setPadding(dp(6), 0, 0, 0);
		addView(lengthText);
		setOnClickListener(this);
	}

	private int dp(int value) {
		// Converts dp to pixels with the screen density and truncates the result; for example, 6
		// dp at density 3 gives 18 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * The length in whole seconds, shown as e.g. 3''.
	 */
	public void setAudioLength(long seconds) {
		lengthText.setText(seconds + "''");
	}

	/**
	 * Sets what a tap plays; with reset the bubble goes back to its stopped look, as a recycled list
	 * row must.
	 */
	public void setAudioUrl(String url, boolean reset) {
		this.audioUrl = url;
		// Without reset, the icon keeps its current look, for example while audio is still
		// playing.
		if (reset) {
			showPlaying(false);
		}
	}

	@Override
	public void onClick(View v) {
		if (playing) {
			// A second tap stops the audio and resets the icon at once, without waiting for
			// playover.
			AudioMgr.stop();
			showPlaying(false);
			return;
		}
		// With no url, the tap does nothing and the icon keeps its play look.
		if (TextUtils.isEmpty(audioUrl)) {
			return;
		}
		// The icon switches before playback starts, so the pause icon shows even while the audio
		// is still loading.
		showPlaying(true);
		AudioMgr.startPlayVoice(audioUrl, new AudioMgr.SuccessListener() {
			// Nothing to do when playback starts; the icon already shows pause.
			@Override
			public void success() {
			}

			@Override
			public void playover() {
				// When playback ends, the bubble returns to its stopped look.
				showPlaying(false);
			}
		});
	}

	private void showPlaying(boolean isPlaying) {
		playing = isPlaying;
		playIcon.setImageResource(isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
	}
}
