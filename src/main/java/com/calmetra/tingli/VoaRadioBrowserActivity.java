/*
 * Shows one Radio station, starts its playback through RadioMgr and keeps the screen in step with
 * the player by polling. A Timer thread posts the string "refresh" to EventBus every second, and
 * onEventMainThread turns each post into status text, button art, the rotating cover animation and
 * a running total of listening time held in static fields. The static open, openRadio and openLast
 * methods launch the screen and record the station as the last one played. The previous and next
 * buttons step through the history list and restart the play service with the new station.
 * onDestroy undoes the EventBus registration and the timer, and releases the player only when a
 * preference allows it.
 */
package com.calmetra.tingli;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.SwDialog;
import com.tormevex.ebase.basic.TataDataMan;
import com.tormevex.ebase.data.Radio;
import com.tormevex.ebase.data.RadioDataMan;
import com.tormevex.listen.ListenMgr;
import com.tormevex.tradio.RadioForwardHelper;
import com.tormevex.tradio.RadioMgr;

import de.greenrobot.event.EventBus;

import io.vov.vitamio.LibsChecker;

import java.util.Timer;
import java.util.TimerTask;

public class VoaRadioBrowserActivity extends ETActivity {


	ImageView playBtn;
	
	/**
	 * The station on screen: read from the "la" extra in onCreate and replaced by the previous and
	 * next buttons.
	 */
	Radio news;

	TextView playStatus;
	private TextView timeText;

	ImageView favorBtn;

	private ImageView bgImg;

	private TextView descText;

	private TextView titleText;

	private ImageView playImage;

	Animation operatingAnim;

	/**
	 * lastPlayStatus is 0 before the first tick, 1 while playing, 2 while buffering and 3 while
	 * paused; isAnimateSwitch becomes true on a change of state, so the animation is restarted or
	 * cleared once per change rather than on every tick.
	 */
	private boolean isAnimateSwitch = true;
	private int lastPlayStatus = 0;

	private View historyBtn;

	/**
	 * intervalTime is the summed milliseconds of playing ticks; playInterTime is the time of the
	 * last playing tick, or 0 when not playing; both are static, so the total carries over to
	 * later instances.
	 */
	public static long intervalTime = 0;
	public static long playInterTime = 0;

	public static VoaRadioBrowserActivity instance;
	
	private ImageView pauseImage;

	/**
	 * A null radio or a null context makes this do nothing.
	 */
	public static void open(Radio radio, Context ct) {
		if (radio == null) {
			return;
		}

		if (ct != null) {
			openRadio(radio, ct);
		}
	}

	/**
	 * The station is saved as the last one before launching, so openLast can find it later;
	 * NEW_TASK is needed when the context is not an Activity.
	 */
	static void openRadio(Radio radio, Context ct) {
		RadioDataMan.getDataMan().saveLastRadio(radio);

		Intent it = new Intent(ct, VoaRadioBrowserActivity.class);
		it.putExtra("la", radio);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (ct instanceof Activity) {
			Activity activity = (Activity) ct;
			activity.startActivityForResult(it, 0);
			activity.overridePendingTransition(R.anim.base_open_in_anim,
					R.anim.base_open_out_anim);
		} else {
			ct.startActivity(it);
		}
	}

	/**
	 * Nothing happens when no last station exists; if the radio library is not initialized, the
	 * screen opens only after the user confirms the dialog.
	 */
	public static void openLast(final Activity ct) {
		if (ct == null) {
			return;
		}

		final Radio article = RadioDataMan.getDataMan()
				.getLastRadioActicle();
		if (article != null) {
			if (RadioDataMan.getDataMan().isInitRadioLib()) {
				openRadio(article, ct);
			} else {
				SwDialog sd = new SwDialog(ct, "电台初始化", "初始化电台需要重启下，确定吗？");
				sd.setOkListener(new SwDialog.DialogListener() {

					@Override
					public void handle() {
						openRadio(article, ct);
					}
				});
				sd.show();
			}
		}
	}

	@Override
	public void loginBack(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller of startActivityForResult gets RESULT_OK whichever way the screen closes.
		setResult(Activity.RESULT_OK);
		// The feature request must come before setContentView; any exception is ignored and the
		// screen carries on without it.
		try {
			getWindow().requestFeature(Window.FEATURE_PROGRESS);
			getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
					Window.PROGRESS_VISIBILITY_ON);
		} catch (Exception e) {

		}

		setContentView(R.layout.voa_radionewbrowser);

		timeText = (TextView) findViewById(R.id.timeText);

		news = (Radio) getIntent().getSerializableExtra("la");

		// When the check fails, onCreate stops here, so no listeners, timer or playback are set
		// up.
		if (!LibsChecker.checkVitamioLibs(this))
			return;

		bgImg = (ImageView) findViewById(R.id.bgImg);

		playBtn = (ImageView) findViewById(R.id.playBtn);
		favorBtn = (ImageView) findViewById(R.id.favorBtn);
		titleText = (TextView) findViewById(R.id.title);
		descText = (TextView) findViewById(R.id.desc);
		playStatus = (TextView) findViewById(R.id.playStatus);

		playImage = (ImageView) findViewById(R.id.playImage);

		// Playing leads to release, buffering (isPrepared) only shows a toast, and any other state
		// starts the current station's URL.
		playBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (RadioMgr.isPlaying()) {
					playBtn.setBackgroundResource(R.drawable.play_bar1_btn_play);
					playStatus.setText("播放已暂停");
					RadioMgr.release();
				} else {
					if (RadioMgr.isPrepared()) {
						playBtn.setBackgroundResource(R.drawable.play_bar1_btn_play);
						ToastUtils.show("正在缓存，请等待");
						playStatus.setText("正在缓冲");
					} else {
						playBtn.setBackgroundResource(R.drawable.play_bar1_btn_play);
						playStatus.setText("播放正在进行");
						RadioMgr.play(news.getPlayUrl());
					}
				}
			}
		});

		historyBtn = findViewById(R.id.historyBtn);
		historyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RadioForwardHelper
						.toRadioHistoryActivity(VoaRadioBrowserActivity.this);
			}
		});

		favorBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The station is saved before its id is added to or removed from the favorites,
				// which are keyed by the string form of getId.
				RadioDataMan.getDataMan().saveRadio(news);
				String id = String.valueOf(news.getId());
				if (RadioDataMan.getDataMan().isFavor(id)) {
					favorBtn.setBackgroundResource(R.drawable.listenfavor);
					RadioDataMan.getDataMan().removeFavor(id);
				} else {
					favorBtn.setBackgroundResource(R.drawable.listenfavored);
					RadioDataMan.getDataMan().addFavorRadio(id);
					ToastUtils.show("已添加到我的电台");
				}
			}
		});

		findViewById(R.id.prevBtn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// A null result means there is no earlier entry in the history, and
						// nothing changes.
						Radio prev = RadioDataMan.getDataMan()
								.listHistoryPrev(String.valueOf(news.getId()));

						if (prev != null) {
							news = prev;

							RadioMgr.startPlayService(
									VoaRadioBrowserActivity.this, news);
							RadioDataMan.getDataMan().saveRadio(news);
							refreshFavor();
							refreshDatas();
						}
					}
				});

		findViewById(R.id.nextBtn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Radio next = RadioDataMan.getDataMan()
								.listHistoryNext(String.valueOf(news.getId()));
						if (next != null) {
							news = next;

							RadioMgr.startPlayService(
									VoaRadioBrowserActivity.this, news);
							RadioDataMan.getDataMan().saveRadio(news);

							refreshFavor();
							refreshDatas();
						}
					}
				});

		operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.play_rotate);
		// The linear interpolator keeps the cover turning at a constant speed.
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);

		// Registration must come first so the timer's posts, sent from the Timer thread, reach
		// onEventMainThread on the UI thread.
		EventBus.getDefault().register(this);
		// posts a refresh event every second to update the play status
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				EventBus.getDefault().post("refresh");
			}
		}, 200, 1000);
		ListenMgr.stop();
		RadioMgr.startPlayService(this, news);

		RadioDataMan.getDataMan().saveRadio(news);

		refreshFavor();

		instance = this;
	}

	/**
	 * Any exception, such as one from a null station, is ignored and the button keeps its current
	 * art.
	 */
	final void refreshFavor() {

		try {
			String id = String.valueOf(news.getId());
			if (RadioDataMan.getDataMan().isFavor(id)) {
				favorBtn.setBackgroundResource(R.drawable.listenfavored);
			} else {
				favorBtn.setBackgroundResource(R.drawable.listenfavor);
			}
		} catch (Exception e) {

		}
	}

	private Timer timer;

	/**
	 * The message text is ignored. Example: playing ticks at 1000 and 2000 ms add 1000 to
	 * intervalTime, because the first tick only records playInterTime; a buffering or paused tick
	 * sets playInterTime to 0, so the gap before playback resumes is never counted.
	 */
	public void onEventMainThread(String msg) {
		if (RadioMgr.isPlaying()) {
			playStatus.setText("播放正在进行");
			playBtn.setBackgroundResource(R.drawable.listening_play_p);
			if (lastPlayStatus != 1)
				isAnimateSwitch = true;

			if (operatingAnim != null && isAnimateSwitch) {
				isAnimateSwitch = false;
				playImage.clearAnimation();
				playImage.startAnimation(operatingAnim);
			}
			lastPlayStatus = 1;

			if (playInterTime != 0) {
				intervalTime += (System.currentTimeMillis() - playInterTime);
			}
			playInterTime = System.currentTimeMillis();
		} else if (RadioMgr.isPrepared()) {
			playStatus.setText("正在缓冲...");
			playBtn.setBackgroundResource(R.drawable.play_bar1_btn_play);

			isAnimateSwitch = false;
			lastPlayStatus = 2;

			playInterTime = 0;
		} else {
			playStatus.setText("播放已暂停");
			playBtn.setBackgroundResource(R.drawable.play_bar1_btn_play);
			if (lastPlayStatus != 3)
				isAnimateSwitch = true;

			if (operatingAnim != null && isAnimateSwitch) {
				isAnimateSwitch = false;
				playImage.clearAnimation();
			}
			lastPlayStatus = 3;

			playInterTime = 0;
		}

		timeText.setText(TimeUtil.getLeftTime((int) intervalTime));
	}

	/**
	 * Restarts the rotation whenever the animation exists; refreshDatas calls it on each resume.
	 */
	public void playAnimate() {
		if (operatingAnim != null) {
			playImage.clearAnimation();
			playImage.startAnimation(operatingAnim);
		} else if (operatingAnim != null) {
			playImage.clearAnimation();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// onResume calls refreshDatas, which starts the rotation again.
		if (operatingAnim != null) {
			playImage.clearAnimation();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		refreshDatas();
	}

	private boolean isFirst = true;

	/**
	 * The cover is bound as a circle sized 40 dp converted to pixels. transferStat runs only once
	 * per instance, and its exceptions are ignored. An empty name or remark leaves the earlier
	 * text in place.
	 */
	final void refreshDatas() {

		if (news != null && !TextUtils.isEmpty(news.getImgUrl())) {
			ImageManager.bindCircleImage(playImage, news.getImgUrl(),
					DensityUtil.dip2px(this, 40));
		}

		playAnimate();

		if (isFirst) {
			isFirst = false;
			try {
				TataDataMan.getDataMan().transferStat(
						String.valueOf(news.getId()), "radio");
			} catch (Exception e) {
			}
		}
		if (!TextUtils.isEmpty(news.getName())) {
			titleText.setText(news.getName());
		}

		if (!TextUtils.isEmpty(news.getRemark())) {
			descText.setText(news.getRemark());
		}

	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		if (timer != null)
			timer.cancel();

		// The preference defaults to true, so by default playback keeps running after this screen
		// is destroyed.
		if (!SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_CLOSE, true)) {
			RadioMgr.release();
		}

		instance = null;

		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();

		if (finishListener != null) {
			finishListener.finish(this);
		}
	}

	public static interface RadioFinishListener {

		public void finish(Context activity);
	}

	/**
	 * Static and shared by every instance; a later setFinishListener call replaces it, and passing
	 * null removes it.
	 */
	private static RadioFinishListener finishListener;

	public static void setFinishListener(RadioFinishListener l) {
		finishListener = l;
	}

}
