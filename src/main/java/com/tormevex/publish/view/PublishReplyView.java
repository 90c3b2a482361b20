/*
 * Adds the comment and reply extras to TranslateView: the photo button shown and handled by the
 * inherited click handler, the labels and hint text, the edit listeners, and a marker for the
 * voice recording.
 */
package com.tormevex.publish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.publish.R;

/**
 * The comment and reply panel: TranslateView's text, image and voice states, with the photo button
 * shown and wired, a publish button, the red mark on the voice button while a recording is held,
 * and edit clicks and focus reported to the static editListener.
 */
public class PublishReplyView extends TranslateView {

	/**
	 * Static, so every PublishReplyView shares one listener and the last assignment wins.
	 */
	static EditActionListener editListener;

	ImageView newVoiceIcon;

	public PublishReplyView(Context context) {
		super(context);
		initReplyViews();
	}

	public PublishReplyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initReplyViews();
	}

	/**
	 * Runs after the TranslateView constructor, so these ids must already be in this view's
	 * hierarchy; findViewById returns null otherwise and the calls below would throw.
	 */
	private void initReplyViews() {
		newVoiceIcon = (ImageView) findViewById(R.id.im_new_voice);
		View choosePhoto = findViewById(R.id.im_choose_photo);
		choosePhoto.setVisibility(View.VISIBLE);
		choosePhoto.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_publish)).setText("发布");
		((TextView) findViewById(R.id.tv_comment_title)).setText("发表评论");
		EditText commentEdit = (EditText) findViewById(R.id.tv_comment_fake);
		commentEdit.setHint("说点什么吧");
		commentEdit.setOnClickListener(new ReplyEditClickListener(this));
		commentEdit.setOnFocusChangeListener(new ReplyEditFocusListener(this));
		((PublishAudioRecorder) findViewById(R.id.lv_record)).setAudioMarkerListener(new ReplyImageVisibilityListener(this));
	}
}
