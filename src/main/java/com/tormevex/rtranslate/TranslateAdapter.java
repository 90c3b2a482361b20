/*
 * Binds a list of Translate records to list rows, reusing each inflated row through a ViewHolder
 * kept in the view's tag. Every bind fills the time label, source content, optional audio player,
 * optional image and translated text, and sets each part's visibility both ways because a recycled
 * row keeps whatever the previous item left on it. The read and play icons build a speech URL from
 * the meaning or the content and pass it to playVoice, which starts playback through AudioMgr.
 */
package com.tormevex.rtranslate;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.AudioMgr;
import com.tormevex.base.ETApplication;
import com.tormevex.base.util.FontUtils;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.publish.view.PublishAudioPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TranslateAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied, so getCount and getView always read the caller's current
	 * list; a null list makes getCount throw.
	 */
	private List<Translate> list;
	private Context context;

	public TranslateAdapter(Context context, List<Translate> list) {
		super();
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return this.list.get(position);
	}

	/**
	 * The position doubles as the id, so an id follows the slot rather than the record when the
	 * list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * All rows share one layout, so any recycled view may be handed back for any position.
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	/**
	 * Takes the item at position, reuses or inflates the row, then overwrites every field and
	 * listener so nothing from a previously bound item remains visible.
	 */
	public View getView(int position, View view, ViewGroup parent) {
		final Translate wordBook = this.list.get(position);
		ViewHolder holder;
		// Views are looked up only when a row is first inflated; later binds read them back from
		// the tag.
		if (view == null) {
			holder = new ViewHolder();
			view = this.inflater.inflate(R.layout.rtranslate_translate_item, parent, false);
			holder.commentItemImg = ((ImageView) view.findViewById(R.id.commentItemImg));
			holder.commentItemTime = ((TextView) view.findViewById(R.id.commentItemTime));
			holder.commentItemContent = ((TextView) view.findViewById(R.id.commentItemContent));
			holder.mainimage = (ImageView) view.findViewById(R.id.mainimage);
			holder.readBtn = (ImageView) view.findViewById(R.id.readBtn);
			holder.moreBtn = (ImageView) view.findViewById(R.id.more);
			holder.playIcon = (ImageView) view.findViewById(R.id.playIcon);
			holder.wordBtn = view.findViewById(R.id.wordBtn);
			holder.player = (PublishAudioPlayer) view.findViewById(R.id.fayin);
			holder.translateText = (TextView) view.findViewById(R.id.translateText);
			// Fonts set here persist on the view, so they are applied once per inflation rather
			// than per bind.
			FontUtils.populateRobotLight(holder.commentItemContent);
			FontUtils.populateRobotLight(holder.translateText);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Every row gets the same fixed avatar image, drawn as a circle.
		String icon = "http://imgs.app.example/avatar.png";
		ImageManager.bindCircleImage(holder.commentItemImg, icon, 100);
		long createTime = wordBook.getCreateTime();
		Date date = new Date(createTime);
		Date now = new Date();
		String timeStr;
		// When TimeUtil.isTheDay matches the creation date to now, whole elapsed hours are shown;
		// for example 9,000,000 ms elapsed divided by 3,600,000 gives 2, and anything under one
		// hour divides to 0 and falls to the fixed recent label.
		if (TimeUtil.isTheDay(date, now)) {
			long diff = now.getTime() - createTime;
			if ((diff / 3600000) > 0) {
				timeStr = (diff / 3600000) + "小时前";
			} else {
				timeStr = "刚刚";
			}
		} else if (TimeUtil.isTheDay(createTime + 24 * 3600 * 1000, now)) {
			timeStr = "昨天";
		} else {
			// Older items show an absolute date; the English locale keeps the digits and format
			// stable regardless of device language.
			timeStr = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
		}

		holder.commentItemTime.setText(timeStr);
		// The else branch must restore VISIBLE because a recycled row may arrive with the content
		// hidden.
		if (TextUtils.isEmpty(wordBook.getContent())) {
			holder.commentItemContent.setVisibility(View.GONE);
		} else {
			holder.commentItemContent.setVisibility(View.VISIBLE);
			holder.commentItemContent.setText(wordBook.getContent());
		}

		holder.commentItemContent.setTypeface(ETApplication.getRobotTypeFace(), Typeface.NORMAL);

		String speakUrl = wordBook.getSpeakUrl();
		// The player appears only for URLs longer than 10 characters; its length is speakTime
		// divided by 1000 with integer division, so 4500 becomes 4.
		if (!TextUtils.isEmpty(speakUrl) && speakUrl.length() > 10) {
			holder.player.setVisibility(View.VISIBLE);
			holder.player.setAudioLength(wordBook.getSpeakTime() / 1000);
			holder.player.setAudioUrl(wordBook.getSpeakUrl(), true);
		} else {
			holder.player.setVisibility(View.GONE);
		}

		// Only URLs starting with "http" are loaded, which also admits "https".
		if (!TextUtils.isEmpty(wordBook.getImgUrl()) && wordBook.getImgUrl().startsWith("http")) {
			holder.mainimage.setVisibility(View.VISIBLE);
			ImageManager.bindImage(holder.mainimage, wordBook.getImgUrl());
		} else {
			holder.mainimage.setVisibility(View.GONE);
		}

		try {
			if (!TextUtils.isEmpty(wordBook.getMeans())) {
				holder.translateText.setText(wordBook.getMeans());
				holder.translateText.setVisibility(View.VISIBLE);
			} else {
				holder.translateText.setVisibility(View.GONE);
			}
		} catch (Exception e) {

		}

		// Listeners are replaced on every bind so each one captures this row's current item rather
		// than the one the recycled row last showed.
		holder.readBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Text with any CJK character adds the Chinese language parameter; the text is
				// appended URL-encoded.
				if (TextUtils.isEmpty(wordBook.getMeans())) {
					// With no meaning there is nothing to speak, so the tap does nothing.
					return;
				}
				if (TranslateDataMan.isChinese(wordBook.getMeans())) {
					playVoice("http://dict.youdao.com/dictvoice?audio=" + Uri.encode(wordBook.getMeans()) + "&type=2&le=chn");
				} else {
					playVoice("http://dict.youdao.com/dictvoice?audio=" + Uri.encode(wordBook.getMeans()) + "&type=2");
				}
			}
		});
		// Unlike the read button, this icon speaks the source content instead of the meaning.
		if (holder.playIcon != null) {
			holder.playIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (TranslateDataMan.isChinese(wordBook.getContent())) {
						playVoice("http://dict.youdao.com/dictvoice?audio=" + Uri.encode(wordBook.getContent()) + "&type=2&le=chn");
					} else {
						playVoice("http://dict.youdao.com/dictvoice?audio=" + Uri.encode(wordBook.getContent()) + "&type=2");
					}
				}
			});
		}

		// Content made only of letters and hyphens shows the more button and hides the play icon;
		// any other content does the opposite.
		if (TranslateDataMan.isEngWord(wordBook.getContent())) {
			holder.moreBtn.setVisibility(View.VISIBLE);
			holder.playIcon.setVisibility(View.GONE);
		} else {
			holder.moreBtn.setVisibility(View.GONE);
			holder.playIcon.setVisibility(View.VISIBLE);
		}

		return view;
	}
	
	/**
	 * Plays only non-empty URLs starting with "http", showing a toast first; both playback
	 * callbacks are left empty, so nothing reacts when playback succeeds or ends.
	 */
	public synchronized void playVoice(String voiceUrl) {
        if (!TextUtils.isEmpty(voiceUrl) && voiceUrl.startsWith("http")) {
            ToastUtils.show("正在发音");
            AudioMgr.startPlayVoice(voiceUrl, new AudioMgr.SuccessListener() {
                @Override
                public void success() {
                }

                @Override
                public void playover() {

                }
            });
        }
    }

	/**
	 * Caches the row's subviews so findViewById runs only once per inflated row.
	 */
	private final class ViewHolder {
		public ImageView commentItemImg;
		public TextView commentItemContent;
		public TextView translateText;
		public TextView commentItemTime;
		public ImageView mainimage;
		public ImageView readBtn;
		public ImageView moreBtn;
		public ImageView playIcon;
		public PublishAudioPlayer player;
		public View wordBtn;
	}

}
