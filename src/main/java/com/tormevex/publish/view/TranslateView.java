/*
 * Compound vertical layout for composing a comment with optional image, audio recording and a
 * speech-language toggle. Its panels are the comment EditText, a title line, an image selector and
 * an audio recorder, and displayStatus records which combination is shown. Each show method sets
 * the panel visibilities, stores its status and reports it to the ReplyListener. Toolbar clicks
 * are routed through onClick, and the publish button hands off to ReplyListener.doReply. Saved
 * state is a Bundle with the image path, comment and status, and restoring it replays the matching
 * show method. Edit clicks and focus go to a static commentListener that every instance shares.
 */
package com.tormevex.publish.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevex.etool.common.SpeechLanguageManager;
import com.tormevex.etool.common.ToastTool;
import com.tormevex.publish.R;
import com.tormevex.publish.util.PhotoUtils;

import java.io.File;

public class TranslateView extends LinearLayout implements View.OnClickListener {
	/**
	 * Values for displayStatus; each show method sets one of them, and the value is saved and
	 * restored under the key display_status.
	 */
	public static final int STATUS_TEXT = 1;
	public static final int STATUS_IMAGE = 2;
	public static final int STATUS_AUDIO = 3;
	public static final int STATUS_TITLE = 4;
	/**
	 * Starts as STATUS_TEXT, but initViews sets no visibilities, so the panels start out however
	 * the inflated layout declares them.
	 */
	private int displayStatus = STATUS_TEXT;

	public TranslateView(Context context) {
		super(context);
		initViews();
	}

	public TranslateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	@SuppressLint("NewApi") public TranslateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private EditText commentEdit;
	private PublishImageSelector imageSelector;
	private PublishAudioRecorder audioRecorder;
	private View publishButton;
	private ReplyListener replyListener;
	private File imageFile;
	private ImageView languageIcon;
	private TextView titleText;
	/**
	 * Every constructor calls this. The layout is inflated with attachToRoot true, so the children
	 * belong to this view and findViewById on it finds them; after construction every view field
	 * below is set.
	 */
	private void initViews() {
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(getContext()).inflate(R.layout.view_publish_replay_translate, this, true);
		findViewById(R.id.im_record_voice).setOnClickListener(this);
		findViewById(R.id.im_choose_photo).setOnClickListener(this);
		findViewById(R.id.languageSelect).setOnClickListener(this);
		// The languageSelect view is both a click target of this view and the icon whose image
		// toggleLanguage swaps.
		languageIcon = (ImageView) findViewById(R.id.languageSelect);
		commentEdit = (EditText) findViewById(R.id.tv_comment_fake);
		titleText = (TextView) findViewById(R.id.tv_comment_title);
		audioRecorder = (PublishAudioRecorder) findViewById(R.id.lv_record);
		imageSelector = (PublishImageSelector) findViewById(R.id.lv_choose_image);
		newVoiceIcon = (ImageView) findViewById(R.id.im_new_voice);
		publishButton = findViewById(R.id.tv_publish);
		publishButton.setOnClickListener(this);
		this.imageSelector.setImageMarkerListener(new TranslateImageMarkerListener(this));
		this.audioRecorder.setAudioMarkerListener(new TranslateImageVisibilityListener(this));
		// These replace any click or focus listener on the EditText, so its clicks go to
		// commentListener through the forwarding classes rather than to this view's onClick.
		commentEdit.setOnClickListener(new TranslateEditClickListener(this));
		commentEdit.setOnFocusChangeListener(new TranslateEditFocusListener(this));
		
		// Resets the shared SpeechLanguageManager instance to English to match languageMode 0,
		// each time a TranslateView is built.
		SpeechLanguageManager.getInstance().switchToEnglish();
	}

	/**
	 * Only this show method also sets the background to transparent; it leaves just the EditText
	 * visible.
	 */
	public void showTextInput(){
	    setBackgroundColor(getResources().getColor(R.color.transparent));
		commentEdit.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.GONE);
		imageSelector.setVisibility(View.GONE);
		audioRecorder.setVisibility(View.GONE);
		displayStatus = STATUS_TEXT;
	    notifyDisplayStatus();
	}

    /**
     * Empties the text, recording and image and drops imageFile, so getImage returns null and
     * hasContent stops counting the image; displayStatus and panel visibility are left as they
     * are.
     */
    public void clearContent() {
        commentEdit.setText("");
        audioRecorder.clearRecording();
        imageSelector.clearImage();
        imageFile = null;

    }
	/**
	 * After the id dispatch, every click handled here also reports focus gained to
	 * commentListener, whichever button was pressed.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.im_choose_photo) {
			showImageSelector();
		} else if (id == R.id.languageSelect) {
			toggleLanguage();
		} else if (id == R.id.im_record_voice) {
			showAudioRecorder();
		} else if (id == R.id.tv_comment_fake) {
			showTitle();
		} else if (id == R.id.tv_publish) {
			// Without a ReplyListener, publish does nothing and the keyboard stays up.
			if(replyListener!=null){
				replyListener.doReply();
				PhotoUtils.hideSoftInput(getContext(), v);
			}
		}
		if(this.commentListener!=null) commentListener.editFocus(getContext(), true);
	}

	/**
	 * Shows the comment field together with the image selector and hides the soft keyboard through
	 * PhotoUtils.
	 */
	public void showImageSelector() {
		commentEdit.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.GONE);
		imageSelector.setVisibility(View.VISIBLE);
		audioRecorder.setVisibility(View.GONE);
		PhotoUtils.hideSoftInput(getContext(), imageSelector);
		displayStatus = STATUS_IMAGE;
	    notifyDisplayStatus();
	}

	/**
	 * When no ReplyListener is set yet, status changes are not reported, and later ones are not
	 * replayed.
	 */
	private void notifyDisplayStatus() {
	    if (replyListener != null) {
	        replyListener.onDisplayStatusChanged(displayStatus);
	    }
	}

	/**
	 * 0 means English and 1 means Chinese; the field is public and mutable, and toggleLanguage
	 * flips it.
	 */
	public int languageMode = 0;
	/**
	 * Example: from 0 it sets 1, shows the zh toolbar icon, switches speech to Chinese and toasts
	 * the new mode; the next call reverses each step.
	 */
	public void toggleLanguage(){
		if(languageMode==0){
			languageMode=1;
			languageIcon.setImageResource(R.drawable.ic_publish_toolbar_zh);
			SpeechLanguageManager.getInstance().switchToChinese();
			ToastTool.show("已切换到中文语音模式");
		}else{
			languageMode = 0;
			languageIcon.setImageResource(R.drawable.ic_publish_toolbar_en);
			SpeechLanguageManager.getInstance().switchToEnglish();
			ToastTool.show("已切换到英文语音模式");
		}

	}


	/**
	 * Like showImageSelector, but the audio recorder is the visible panel and the keyboard is
	 * hidden against it.
	 */
	public void showAudioRecorder() {
		commentEdit.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.GONE);
		imageSelector.setVisibility(View.GONE);
		audioRecorder.setVisibility(View.VISIBLE);
		PhotoUtils.hideSoftInput(getContext(), audioRecorder);
		displayStatus = STATUS_AUDIO;
		notifyDisplayStatus();
	}

	/**
	 * The only state in which the title line is visible along with the comment field.
	 */
	public void showTitle() {
		commentEdit.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		imageSelector.setVisibility(View.GONE);
		audioRecorder.setVisibility(View.GONE);
		displayStatus = STATUS_TITLE;
	    notifyDisplayStatus();
	}

	public void setText(String text) {
		this.commentEdit.setText(text);
	}

	/**
	 * The file is stored even when it is null or missing, but then the selector is given null. For
	 * an existing file it decodes twice: the first pass, with inJustDecodeBounds, fills only
	 * outWidth and outHeight; PhotoUtils turns these and the selector's size into inSampleSize;
	 * the second pass decodes the scaled-down bitmap.
	 */
	public void setImage(File imageFile) {
		this.imageFile = imageFile;
		if (imageFile != null && imageFile.exists()) {
			showImageSelector();
			int destWidth = this.imageSelector.getHeight();
			int destHeight = this.imageSelector.getWidth();

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opts);
			opts.inSampleSize = PhotoUtils.calculateInSampleSize(destHeight, destWidth, opts.outWidth, opts.outHeight);

			opts.inJustDecodeBounds = false;
			// BitmapFactory returns null when the file cannot be decoded, and that null goes to
			// the selector unchanged.
			Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opts);
			this.imageSelector.setResult(bitmap);
		} else {
			this.imageSelector.setResult(null);
		}

	}

	public File getImage() {
		return imageFile;
	}

	public File getAudio() {
		return audioRecorder.getAudio();
	}

	public long getAudioLength() {
		return audioRecorder.getRecordLengthInMillis();
	}
	
	public String getTranslateText(){
		// Turns the recorder's translate text into a String.
		return audioRecorder.getTranslateText().toString();
	}

	public void setImageSelectorActionListener(ImageSelectorActionListener imageSelectorActionListener) {
		imageSelector.setImageSelectorActionListener(imageSelectorActionListener);
	}

	public void setAudioRecorderActionListener(AudioRecorderActionListener audioRecorderActionListener) {
		audioRecorder.setAudioRecorderActionListener(audioRecorderActionListener);
	}

    public void setAudioPlayerActionListener(AudioPlayerActionListener audioPlayActionListener) {
        audioRecorder.setAudioPlayerActionListener(audioPlayActionListener);
    }

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void setReplyListener(ReplyListener replyListener) {
		this.replyListener = replyListener;
	}

	public String getComment() {
		return commentEdit.getText().toString();
	}

	/**
	 * Checks text, then image, then audio, returning true at the first hit. Example: a comment of
	 * "  " with trim true counts as empty, so the result is true only if the image or audio file
	 * exists on disk.
	 */
	public boolean hasContent(boolean trim) {
		if (!TextUtils.isEmpty(trim ? getComment().trim() : getComment())) {
			return true;
		}

		if ((getImage() != null && getImage().exists())) {
			return true;
		}

		if (getAudio() != null && getAudio().exists()) {
			return true;
		}

		return false;
	}

    /**
     * Returns its own Bundle in place of the parent's state. imageFile is written only when set,
     * while comment and display_status are always written.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        Bundle b = new Bundle();
        if(imageFile != null) {
            b.putString("imageFile", imageFile.getAbsolutePath());
        }
        b.putString("comment", getComment());
        b.putInt("display_status", displayStatus);
        return b;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The Bundle is not a View saved state, so the parent receives null rather than it.
        super.onRestoreInstanceState(null);
        if (state != null) {
            Bundle b = (Bundle) state;
            // An image is restored only when none is set yet. setImage calls showImageSelector,
            // but the status branch below overrides that. Example: saved status STATUS_TEXT with
            // an image path first shows the selector, then showTextInput hides it again.
            if(imageFile == null) {
                String imageFilePath = b.getString("imageFile");
                if(imageFilePath != null) {
                    setImage(new File(imageFilePath));
                }
            }
            String comment = b.getString("comment");
            commentEdit.setText(comment);
            displayStatus = b.getInt("display_status");
            if(STATUS_TEXT == displayStatus) {
                showTextInput();
            }else if(STATUS_TITLE == displayStatus){
            	showTitle();
            }else if(STATUS_IMAGE == displayStatus){
                showImageSelector();
            }else if(STATUS_AUDIO == displayStatus) {
                showAudioRecorder();
            }
        }
    }

	/**
	 * True while either media panel is visible; the activity's key handling uses this.
	 */
	public boolean isMediaVisible() {
		return imageSelector.getVisibility() == View.VISIBLE
				|| audioRecorder.getVisibility() == View.VISIBLE;
	}

	/**
	 * Hides both media panels without changing displayStatus or notifying the ReplyListener.
	 */
	public void hideMedia() {
		imageSelector.setVisibility(View.GONE);
		audioRecorder.setVisibility(View.GONE);
	}

	public void setMaxRecordTime(long time) {
		audioRecorder.setMaxRecordTime(time);
		
	}

	public int getDisplayStatus() {
	    return displayStatus;
	}

	/**
	 * Delegates to the recorder; the activity calls it after a successful post, alongside
	 * clearContent.
	 */
	public void resetAudio() {
		audioRecorder.resetAudio();
	}

	/**
	 * Package-private so that TranslateImageVisibilityListener can toggle it.
	 */
	ImageView newVoiceIcon;
	
	/**
	 * Static, so all TranslateView instances share one listener; the last set wins, and it stays
	 * set after views are gone until it is replaced.
	 */
	static EditActionListener commentListener;

	public static void setCommentListener(EditActionListener commentListener) {
		TranslateView.commentListener = commentListener;
	}
}
