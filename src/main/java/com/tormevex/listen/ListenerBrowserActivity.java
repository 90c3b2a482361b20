/*
 * Plays a listening article's audio while showing its HTML text in a WebView, highlighting the
 * line being spoken and offering tap-to-translate on words. The static open methods either fetch
 * the article through ListenDataMan or take a local one, then start this activity with it under
 * the "la" extra. onCreate wires the controls and starts a one-second timer. Injected scripts call
 * back through ReadBrowserApi, which posts EventData on EventBus; one handler seeks, records line
 * start times or looks up a word, and a timer-driven handler refreshes the seek bar, remaining
 * time and highlighted line. Playback itself lives in the static ListenMgr.
 */
package com.tormevex.listen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevex.base.AudioMgr;
import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.comment.CommentDataMan;
import com.tormevex.comment.CommentHomeActivity;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.rtranslate.WordQuery;
import com.tormevex.rwordbook.WordBook;
import com.tormevex.rwordbook.WordBookDataMan;
import com.tormevex.rwordbook.WordBookSQLDataMan;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ListenerBrowserActivity extends ETActivity {

	/**
	 * Set false by each network opener and true by openLocal before its null checks; this file
	 * never reads it.
	 */
	public static boolean isLocal = false;
	/**
	 * Delegates to the tab forward helper instead of starting this activity directly.
	 */
	public static void open(ListenActicle news, Activity activity) {
		ListenerBrowserTabForwardHelper.open(news, activity);
	}

	/**
	 * Fetches the full article by id and, only on a non-null result, saves it as the last listened
	 * article and starts this activity for result with the fetched copy rather than the passed
	 * one. A failure or a null result shows a toast and opens nothing.
	 */
	public static void _open(ListenActicle news, Activity activity) {
		if (news == null || activity == null)
			return;

		if (!check(news, activity))
			return;

		isLocal = false;

		ListenDataMan.getListenDataMan().listArticle(news.getId(), new HttpModuleHandleListener() {

			@Override
			public void onFail(Object data, String resultInfo) {
				ToastUtils.show("无法获取听力文件");				
			}

			@Override
			public void onComplete(Object data, Object newData) {
				if (newData == null) {
					ToastUtils.show("无法获取听力文件");
				} else {
					ListenDataMan.getListenDataMan().saveLastListenActicle((ListenActicle)newData);

					Intent intent = new Intent(activity, ListenerBrowserActivity.class);
					intent.putExtra("la", (ListenActicle)newData);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivityForResult(intent, 0);
					activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
				}
			}
		});
	}
	/**
	 * Same fetch as _open but from any Context, so it uses startActivity with no result code or
	 * transition animation, and it does not record the article as last listened.
	 */
	public static void openMsgById(Long id, final Context context) {
		if (id == null || context == null)
			return;
		
		isLocal = false;
		
		ListenDataMan.getListenDataMan().listArticle(id, new HttpModuleHandleListener() {
			
			@Override
			public void onFail(Object data, String resultInfo) {
				ToastUtils.show("没有找到文章");				
			}
			
			@Override
			public void onComplete(Object data, Object newData) {
				if (newData == null) {
					ToastUtils.show("没有找到文章");
				} else {
					
					Intent intent = new Intent(context, ListenerBrowserActivity.class);
					intent.putExtra("la", (ListenActicle)newData);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
	}
	/**
	 * Like openMsgById but from an Activity, so it starts for result with the open animation; it
	 * also does not save the last listened article.
	 */
	public static void openById(Long id, final Activity activity) {
		if (id == null || activity == null)
			return;
		
		isLocal = false;
		
		ListenDataMan.getListenDataMan().listArticle(id, new HttpModuleHandleListener() {
			
			@Override
			public void onFail(Object data, String resultInfo) {
				ToastUtils.show("没有找到文章");				
			}
			
			@Override
			public void onComplete(Object data, Object newData) {
				if (newData == null) {
					ToastUtils.show("没有找到文章");
				} else {
					Intent intent = new Intent(activity, ListenerBrowserActivity.class);
					intent.putExtra("la", (ListenActicle)newData);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivityForResult(intent, 0);
					activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
				}
			}
		});
	}
	/**
	 * Opens the given article without a network fetch, so its content must already be filled in
	 * for putListenData to load anything. isLocal becomes true even when an argument is null and
	 * nothing opens.
	 */
	public static void openLocal(ListenActicle news, Activity activity) {
		isLocal = true;

		if (news == null || activity == null)
			return;

		if (!check(news, activity))
			return;

		Intent intent = new Intent(activity, ListenerBrowserActivity.class);
		intent.putExtra("la", news);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivityForResult(intent, 0);
		activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
	}
		
	/**
	 * Reopens the article saved by _open or changeListen. check runs before the null test, so the
	 * toast for a missing article only appears if check accepts null.
	 */
	public static void openLast(Activity activity) {
		if (activity != null) {
			ListenActicle news = ListenDataMan.getListenDataMan().getLastListenActicle();
			if (!check(news, activity))
				return;

			if (news == null)
				ToastUtils.show("你还没有听过文章呢");
			else {
				ListenerBrowserTabForwardHelper.open(news, activity);
			}
		}
	}
	
	/**
	 * The same rule as the tabbed player's: see ListenerBrowserTabForwardHelper.check.
	 */
	public static boolean check(ListenActicle news, Context context) {
		return ListenerBrowserTabForwardHelper.check(news, context);
	}

	/**
	 * Most recently created screen; onCreate finishes the previous one and finish clears this, so
	 * at most one is tracked at a time.
	 */
	static ListenerBrowserActivity instance;
	/**
	 * Article being shown; changeListen replaces it when next or previous picks another one.
	 */
	ListenActicle news;
	WebView mWebView; View bgCatchPanel;
	
	private ImageView favorWordBtn;
	private ImageView readBtn;

	TextView waitLabel;
	/**
	 * Pronunciation URL of the looked-up word, replaced only when a lookup has a spelling, so
	 * after a lookup without one it still holds an earlier word's URL.
	 */
	String speakRUrl;
	TextView wordText;
	private TextView wordSpellText;
	private TextView wordMeanText;
	TextView commentBtn;

	ImageView playBtn;
	private View loadPanel;
	private View playNextBtn;
	private View playPrevBtn;
	private TextView leftTime;
	private TextView titleText;
	
	/**
	 * Floating bar placed near the tapped word by refreshDialogPosition and hidden again two
	 * seconds later.
	 */
	View wordCatchBar;
	
	@Override
	public void loginBack(View view) {
		this.finish();
	}
	
	
	/**
	 * Shows the dialog only when it exists and is not already up, so a repeat call neither
	 * re-shows it nor changes its message.
	 */
	private void showLoadingView(String message) {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.setMessage(message);
			progressDialog.show();
		}
	}

	private void dismissLoadingView() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setting the result first means a caller that used startActivityForResult gets RESULT_OK
		// however the screen is closed.
		setResult(RESULT_OK);
		// The window feature has to be requested before setContentView; any failure is swallowed
		// so the screen still opens without the progress bar.
		try {
			this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
			this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		} catch (Exception e) {			
		}
		setContentView(R.layout.listenerbrowser);
		
		// The article passed by the open methods under the "la" key.
		news = (ListenActicle) getIntent().getSerializableExtra("la");

		bgCatchPanel = findViewById(R.id.catchtips_Panel);
		favorWordBtn = (ImageView) findViewById(R.id.favorWordBtn);

		waitLabel = (TextView) findViewById(R.id.waitLabel);
		wordCatchBar = findViewById(R.id.wordCatchBar);
		wordText = (TextView) findViewById(R.id.word);
		wordMeanText = (TextView) findViewById(R.id.wordMeans);
		wordSpellText = (TextView) findViewById(R.id.wordSpell);
		readBtn = (ImageView) findViewById(R.id.readBtn);
		readBtn.setBackgroundResource(R.drawable.listen_readbtn);
		
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(true);

		WebSettings webSettings = mWebView.getSettings();
		readBrowserApi = new ReadBrowserApi();
		// Injected scripts reach ReadBrowserApi under the name readBrowserApi; it has to be
		// registered before the page is loaded for those calls to arrive.
		mWebView.addJavascriptInterface(readBrowserApi, "readBrowserApi");
		webSettings.setJavaScriptEnabled(true);

		// Registration makes both onEventMainThread methods receive events; onDestroy unregisters.
		EventBus.getDefault().register(this);

		playBtn = (ImageView) this.findViewById(R.id.playBtn);
		playNextBtn = this.findViewById(R.id.playNextBtn);
		playPrevBtn = this.findViewById(R.id.playPrevBtn);
		leftTime = (TextView) findViewById(R.id.leftTime);

		titleText = (TextView) findViewById(R.id.titleText);
		if (news != null && !TextUtils.isEmpty(news.getTitle()))
			titleText.setText(news.getTitle());

		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(false);

		bgCatchPanel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bgCatchPanel.setVisibility(View.GONE);
			}
		});
		readBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playVoice(speakRUrl);
			}
		});
		wordSpellText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playVoice(speakRUrl);
			}
		});


		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every page load, including the loadData in putListenData, so the
				// catch-word and play hooks are attached again for each new article.
				loadInitial(view);
			}
		});
		
		

		final ImageView catchSwitchBtn = (ImageView) findViewById(R.id.catchSwitchBtn);
		if (!SuperDataMan.getPref(SuperDataMan.CATCH_WORD, true))
			catchSwitchBtn.setImageResource(R.drawable.listen_closeword);

		// Flips the catch-word preference, swaps the icon and reinjects the scripts; the translate
		// handler also reads the preference before it shows anything.
		catchSwitchBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean b = SuperDataMan.getPref(SuperDataMan.CATCH_WORD, true);
				b = !b;
				SuperDataMan.savePref("CATCH_WORD", b);

				if (b)
					catchSwitchBtn.setImageResource(R.drawable.listen_openword);
				else
					catchSwitchBtn.setImageResource(R.drawable.listen_closeword);

				loadInitial(mWebView);

			}
		});
		ImageView listModelBtn = (ImageView) findViewById(R.id.listModelBtn);
		listModelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ListenerSectionActivity.open(ListenerBrowserActivity.this);
			}
		});
		// The follow-read section button is shown only for articles that support it.
		if (news.followRead()) {
			listModelBtn.setVisibility(View.VISIBLE);
		}
		playSeekBar = (SeekBar) this.findViewById(R.id.playSeekBar);
		// Dragging switches the button to the play icon; on release the player seeks to the bar's
		// progress, which uses the same 0..400 scale the timer writes.
		playSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				ListenMgr.playTo(ListenerBrowserActivity.this, seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				playBtn.setImageResource(R.drawable.listen_play);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
		

		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				try {
					// WebView progress runs 0..100 while the window progress feature uses
					// 0..10000, so 57 percent becomes 5700.
					ListenerBrowserActivity.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
				} catch (Exception e) {
				}
			}
		});

		mWebView.getSettings().setAppCacheEnabled(true);

		enableCookies();
		
		playBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When no player exists yet ListenMgr creates one for the current article;
				// otherwise the existing player resumes and the icon is updated.
				if (ListenMgr.isPlaying()) {
					pausePlay();
				} else {
					if (ListenMgr.mp == null) {
						ListenMgr.startPlay(ListenerBrowserActivity.this, news);
					} else {
						startPlay();
					}
				}
			}
		});
		
		playPrevBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ListenMgr chooses the neighbouring article; changeListen then fetches it and
				// reloads the page and audio.
				ListenActicle news = ListenMgr.playPrev();
				changeListen(news);
			}
		});
		playNextBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ListenActicle news = ListenMgr.playNext();
				changeListen(news);
			}
		});
		
		commentBtn = (TextView) this.findViewById(R.id.commentBtn);
		commentBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommentHomeActivity.open(ListenerBrowserActivity.this, ListenerBrowserActivity.this.news);
			}
		});
		
		final ImageView favorBtn = (ImageView) findViewById(R.id.favorBtn);
		favorBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes the favorite if present, otherwise adds it through toggleFavor, then
				// sets the icon from the stored state rather than assuming the toggle worked.
				if (ListenDataMan.getListenDataMan().containFavor(news)) {
					ListenDataMan.getListenDataMan().removeFavor(news);
				} else {
					ListenDataMan.getListenDataMan().toggleFavor(news);
				}
				
				if (ListenDataMan.getListenDataMan().containFavor(news)) {
					favorBtn.setImageResource(R.drawable.listenfavored);
				} else
					favorBtn.setImageResource(R.drawable.listenfavor);
			}
		});
		
		ImageView listBtn = (ImageView) findViewById(R.id.listBtn);
		listBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ListenActicleDetailActivity.open(ListenerBrowserActivity.this);
			}
		});
		
		final ImageView playModelBtn = (ImageView) findViewById(R.id.playModelBtn);
		playModelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each of the three known models goes through changePlayModelAndTip; an unknown
				// value is left unchanged. The icon is then set from the model read back
				// afterwards.
				int playModel = ListenDataMan.getListenDataMan().getPlayModel();
				
				if (ListenPlayModel.MODEL_SINGLE_CIRCLE == playModel) {
					ListenDataMan.getListenDataMan().changePlayModelAndTip();
				} else if (ListenPlayModel.MODEL_TABLE_CIRCLE == playModel) {
					ListenDataMan.getListenDataMan().changePlayModelAndTip();
				} else if (ListenPlayModel.MODEL_RANDOM_CIRCLE == playModel) {
					ListenDataMan.getListenDataMan().changePlayModelAndTip();
				}
					
				playModel = ListenDataMan.getListenDataMan().getPlayModel();
				
				if (ListenPlayModel.MODEL_SINGLE_CIRCLE == playModel) {
					playModelBtn.setImageResource(R.drawable.listen_play_single_circle);
				} else if (ListenPlayModel.MODEL_TABLE_CIRCLE == playModel) {
					playModelBtn.setImageResource(R.drawable.listen_liebiao_xunhuan);
				} else if (ListenPlayModel.MODEL_RANDOM_CIRCLE == playModel) {
					playModelBtn.setImageResource(R.drawable.listen_suiji);
				}
			}
		});
		
		// Initial icons follow the stored play model and favorite state.
		int playModel = ListenDataMan.getListenDataMan().getPlayModel();
		if (ListenPlayModel.MODEL_SINGLE_CIRCLE == playModel) {
			playModelBtn.setImageResource(R.drawable.listen_play_single_circle);
		} else if (ListenPlayModel.MODEL_TABLE_CIRCLE == playModel) {
			playModelBtn.setImageResource(R.drawable.listen_liebiao_xunhuan);
		} else if (ListenPlayModel.MODEL_RANDOM_CIRCLE == playModel) {
			playModelBtn.setImageResource(R.drawable.listen_suiji);
		}
		
		if (ListenDataMan.getListenDataMan().containFavor(news)) {
			favorBtn.setImageResource(R.drawable.listenfavored);
		} else
			favorBtn.setImageResource(R.drawable.listenfavor);		
		
		final ImageView downloadBtn = (ImageView) findViewById(R.id.downloadBtn);
		downloadBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Records the article as downloaded and starts the download only the first time;
				// the button turns grey in both cases.
				if (!ListenDataMan.getListenDataMan().containDownloadListen(news)) {
					ListenDataMan.getListenDataMan().saveDownloadListen(news);
					
					
					DownloadMgr.getAdAppMgr().startListenDownload(getApplicationContext(), news);
				}
				
				downloadBtn.setImageResource(R.drawable.listen_play_download_gray);
			}
		});
		
		// Created here, before the first showLoadingView; the event handlers dismiss it once
		// script events or playback progress arrive.
		progressDialog = new ProgressDialog(this);
		showLoadingView("正在加载,请稍等");
		
		if (ListenDataMan.getListenDataMan().containDownloadListen(news)) {
			downloadBtn.setImageResource(R.drawable.listen_play_download_gray);
		} else {
			downloadBtn.setImageResource(R.drawable.listen_play_download);
		}
		
		// posts a tick event every second to refresh the play progress
		timer = new Timer();
		// The timer thread only posts a string event; EventBus hands it to
		// onEventMainThread(String) on the main thread, where views may be touched. onDestroy
		// cancels it.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				EventBus.getDefault().post("progess refresh");

			}
		}, 0, 1000);

		// finish on the old screen sets instance to null, and only then is it set to this one.
		if (instance != null)
			instance.finish();
		instance = this;
	}

	/**
	 * Asks for the article's "audio" comment summary and shows the result as the comment button's
	 * text; a failure leaves the text as it was. Called on every resume.
	 */
	private void refreshCommentNum() {
		CommentDataMan.getCommentDataMan().listCommentSummary(news.getId(), "audio", new HttpModuleHandleListener() {
		
			@Override
			public void onFail(Object data, String resultInfo) {
			}
		
			@Override
			public void onComplete(Object data, Object newData) {
				if (newData != null)
					commentBtn.setText(newData + "");
			}
		});
	}
	/**
	 * Plays the current word's pronunciation only when speakRUrl starts with http; otherwise
	 * nothing happens.
	 */
	public synchronized void playVoice(final String url) {
		if (!TextUtils.isEmpty(this.speakRUrl) && speakRUrl.startsWith("http")) {
			ToastUtils.show("正在发音");

			AudioMgr.startPlayVoice(speakRUrl, new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
				}
			});
		}
	}

	private WordQuery mWordQuery;

	/**
	 * Fills the translation panel from a lookup result; a null result returns at once and leaves
	 * the panel as query left it.
	 */
	public void showWordQuery(WordQuery wq) {

		if (wq != null)
			this.mWordQuery = wq;
		else
			return;

		if (!TextUtils.isEmpty(wq.getMean())) {
			String spell = wq.getSpell() != null ? wq.getSpell() : wq.getWord();

			// Label is the spell (the word when there is none) followed by the meaning with
			// newlines removed, for example "ai apple" from spell "ai" and meaning "apple\n".
			String wordLabel = spell + " " + wq.getMean().replace("\n", "");

			wordText.setText(wordLabel);
		}

		String word = wq.getWord();
		
		// The spelling row and read button appear only when the result has a spelling, and only
		// then is the pronunciation URL replaced.
		if(!TextUtils.isEmpty(wq.toSpellStr())) {
			wordSpellText.setText(wq.toSpellStr());
			wordSpellText.setVisibility(View.VISIBLE);
			readBtn.setVisibility(View.VISIBLE);
			 
			speakRUrl = wq.getSpeakResourceUrl();
		} else {
			wordSpellText.setVisibility(View.GONE);
			readBtn.setVisibility(View.GONE);
		}
		
		bgCatchPanel.setVisibility(View.VISIBLE);
		
		refreshDialogByDelay();
		
		// The listener is replaced on each lookup; a tap adds the word to the word book or removes
		// it.
		favorWordBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleWordBarStatus(ListenerBrowserActivity.this.queryingWord.getWord(),mWordQuery);
			}
		});

		favorWordBtn.setVisibility(View.VISIBLE);
		refreshWordBarStatus(wq.getWord());
		readBtn.setBackgroundResource(R.drawable.listen_readbtn);
	}
	/**
	 * Positioning runs 50 ms later, on the main thread, after the panel just made visible has had
	 * time to lay out, so the heights read there are current.
	 */
	public void refreshDialogByDelay() {
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				refreshDialogPosition();
			}
		}, 50);
	}
	/**
	 * Tap position from the script as fractions of the WebView width and height, kept as strings
	 * and parsed in refreshDialogPosition.
	 */
	private String x="0", y="0";
	/**
	 * Makes putListenData run only on the first resume; later resumes only refresh the comment
	 * count.
	 */
	private boolean isFirstFlag = true;
	
	/**
	 * Only the last top value and fixed 30 px side margins are applied to the bar. Example: y
	 * "0.5", WebView height 1000, bar height 100 and dip2px giving 70 yield a top margin of 500 -
	 * 100 + 70 = 470.
	 */
	public void refreshDialogPosition() {
		
		float left = 40;
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float widthPixels = dm.widthPixels, heightPixels = dm.heightPixels;
		int webViewHeight = mWebView.getHeight();

		float scale = dm.density;
		float floatX = Float.parseFloat(x) * mWebView.getWidth(); 
		float floatY = Float.parseFloat(y) * webViewHeight; 
		
		int tipWidth = (int) (widthPixels - 50 - 50);
		
		float top = mWebView.getHeight() - floatY - wordCatchBar.getHeight() - 80;
		top = floatY - 75;
		top = floatY - wordCatchBar.getHeight() + DensityUtil.dip2px(this, 35);
		
		if (floatX < left) floatX = left;
		if (floatX > tipWidth) floatX = tipWidth;
		
        android.view.ViewGroup.MarginLayoutParams lp = (android.view.ViewGroup.MarginLayoutParams) wordCatchBar.getLayoutParams();
		lp.setMargins(30, (int) top, 30, 0);

		wordCatchBar.setLayoutParams(lp);
		wordCatchBar.setVisibility(View.VISIBLE);
		// Hides the bar after 2000 ms whether or not the user touched it.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				wordCatchBar.setVisibility(View.GONE);
			}
		}, 2000);
	}	


	/**
	 * Shows the add icon when the word is not in the word book and the delete icon when it is.
	 */
	public void refreshWordBarStatus(String word) {
		if (!WordBookSQLDataMan.getDbDataManager().isExistWordBook(word)) {
			favorWordBtn.setBackgroundResource(R.drawable.listen_ic_quick_query_add_pressed);
		} else {
			favorWordBtn.setBackgroundResource(R.drawable.listen_ic_quick_query_del_pressed);
		}
	}
	
	/**
	 * Saves a new word-book entry built from the lookup and tied to the article id, or deletes the
	 * existing one, then flips the icon to match.
	 */
	public void toggleWordBarStatus(String word, WordQuery wq) {
		if (!WordBookSQLDataMan.getDbDataManager().isExistWordBook(word)) {
			WordBook wb = new WordBook();
			wb.setWord(word);
			wb.setNewsId(news.getId());
			wb.setMeans(wq.getMean());
			wb.setSpell(wq.getSpell());
			wb.setSpellUS(wq.getUsSpell());
			wb.setSpeakResourceUrl(wq.getSpeakResourceUrl());
			WordBookSQLDataMan.getDbDataManager().saveWordbook(wb);

			favorWordBtn.setBackgroundResource(R.drawable.listen_ic_quick_query_del_pressed);
		} else {
			WordBookSQLDataMan.getDbDataManager().deleteWordBook(word);
			favorWordBtn.setBackgroundResource(R.drawable.listen_ic_quick_query_add_pressed);
		}

	}

	/**
	 * type 0 is a seek with a time string in data; type 1 is a line start with the id in data and
	 * the time in data2; type 2 is a translate request with the word in data and "x,y" in data2.
	 */
	class EventData {
		String data;
		String data2;
		int type;
	}
	
	private Timer timer;

	@SuppressLint("JavascriptInterface")
	class ReadBrowserApi {

		public ReadBrowserApi() {
		}
		
		/**
		 * Posts a seek request; the time string becomes seconds on the main thread.
		 */
		@JavascriptInterface
		public void play(String tag, String seconds) {
			EventData eData = new EventData();
			eData.type = 0;
			eData.data = seconds;
			EventBus.getDefault().post(eData);
		}

		/**
		 * The first argument is kept as the line id and the second is parsed as that line's start
		 * time.
		 */
		@JavascriptInterface
		public void addLine(String label, String id) {
			EventData eData = new EventData();
			eData.type = 1;
			eData.data = label;
			eData.data2 = id;
			EventBus.getDefault().post(eData);
		}

		@JavascriptInterface
		public void showTranslate(String label, String x, String y) {
			EventData eData = new EventData();
			eData.type = 2;
			eData.data = label;
			// The handler splits this at commas and uses the first two parts.
			eData.data2 = x + "," + y;
			EventBus.getDefault().post(eData);
		}

		@JavascriptInterface
		public void hideTranslate() {
			EventBus.getDefault().post(8);
		}
	}

	private ReadBrowserApi readBrowserApi;

	private void enableCookies() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Stops the word-book media player whenever the screen leaves the foreground.
		WordBookDataMan.getWordBookDataMan().getMediaPlayer().stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		refreshCommentNum();
		if (isFirstFlag) {
			isFirstFlag = false;

			// The first page and audio load happens here rather than in onCreate.
			putListenData();
		}
	}

	private SeekBar playSeekBar;

	private ProgressDialog progressDialog = null;
	
	/**
	 * Shows the new title at once, then fetches the full article; only on success does it replace
	 * news, save it as last listened and reload page and audio through putListenData.
	 */
	public void changeListen(ListenActicle news) {
		this.titleText.setText(news.getTitle());
		ToastUtils.show("正在加载");
		ListenDataMan.getListenDataMan().listArticle(news.getId(), new HttpModuleHandleListener() {
			
			@Override
			public void onFail(Object data, String resultInfo) {
				ToastUtils.show("无法获取听力文件");	
			}
			
			@Override
			public void onComplete(Object data, Object newData) {
				if (newData == null) {
					ToastUtils.show("无法获取听力文件");
				} else {
					ListenDataMan.getListenDataMan().saveLastListenActicle((ListenActicle)newData);
					ListenerBrowserActivity.this.news = (ListenActicle)newData;
					putListenData();
				}
			}
		});
	}

	/**
	 * Static, so it is shared by every instance and called from each finish.
	 */
	private static FinishListener finishListener;

	/**
	 * Seconds at which each text line starts, filled by addLine events after each page load.
	 */
	private List<Integer> lineStartTimes = new ArrayList<Integer>();
	private List<String> lineStartTimesIds = new ArrayList<String>();

	/**
	 * Clearing first stops line times from the previous article from highlighting lines; with
	 * empty content the page and player are left as they were.
	 */
	public void putListenData() {
		lineStartTimes.clear();
		lineStartTimesIds.clear();
		if (!TextUtils.isEmpty(news.getContent())) {
			mWebView.loadData(news.getContent(), "text/html;charset=UTF-8", "UTF-8");
			mWebView.reload();
			ListenMgr.startPlay(ListenerBrowserActivity.this, news);
		}
	}

	int model = 1;
	/**
	 * Last id sent to selectLine, so the script is called only when the line changes.
	 */
	private String lastLineId;

	/**
	 * Runs the jQuery and initial.js assets as javascript: URLs. Each step has its own catch that
	 * only shows a toast, so initial.js still runs if jQuery fails.
	 */
	public void loadBasic(WebView wv) {
		try {
			Context context = wv.getContext();
			InputStream is = context.getAssets().open("scripts/jquery-1.4.4.min.js");
			int size = is.available();

			// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();

			// Convert the buffer into a string.
			String tranJs = new String(buffer, "utf-8");

			// Load the Javascript code.
			wv.loadUrl("javascript:" + tranJs);
		} catch (Exception e) {
			Toast.makeText(wv.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		try {
			Context context = wv.getContext();
			InputStream is = context.getAssets().open("scripts/initial.js");
			int size = is.available();

			// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();

			// Convert the buffer into a string.
			String tranJs = new String(buffer, "utf-8");

			// Load the Javascript code.
			wv.loadUrl("javascript:" + tranJs);
		} catch (Exception e) {
			Toast.makeText(wv.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Order is basic, catch-word, then play; the latter two each run loadBasic again before their
	 * own script, so the base scripts run three times per page load.
	 */
	public void loadInitial(WebView wv) {
		loadBasic(wv);

		loadCatchWord(wv);

		loadPlay(wv);
	}

	public void loadPlay(WebView wv) {
		loadBasic(wv);
		try {
			Context context = wv.getContext();
			InputStream is = context.getAssets().open("scripts/play.js");
			int size = is.available();

			// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();

			// Convert the buffer into a string.
			String tranJs = new String(buffer, "utf-8");

			// Load the Javascript code.
			wv.loadUrl("javascript:" + tranJs);
		} catch (Exception e) {
			Toast.makeText(wv.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}

	public void loadCatchWord(WebView wv) {
		loadBasic(wv);
		try {
			Context context = wv.getContext();
			InputStream is = context.getAssets().open("scripts/catchword.js");
			int size = is.available();

			// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();

			// Convert the buffer into a string.
			String tranJs = new String(buffer, "utf-8");

			// Load the Javascript code.
			wv.loadUrl("javascript:" + tranJs);
		} catch (Exception e) {
			Toast.makeText(wv.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);

		// With the quit-stops-play preference off, playback is paused and its position saved under
		// CurrentPosition; with it on, which is the default when unset, nothing here touches the
		// player.
		try {
			// 且退出播放开关关闭
			if (!SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_CLOSE, true)) {
				if (ListenMgr.mp != null) {
					ListenMgr.pausePlay(this);
					SuperDataMan.savePref("CurrentPosition", ListenMgr.mp.getCurrentPosition());
				}
			}
		} catch (Exception e) {
		}

		// Cancelled so that no further tick events are posted after this screen is gone.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Any exception is swallowed. The loading dialog is dismissed after each event unless a
	 * translate event returns early.
	 */
	public void onEventMainThread(EventData event) {
		try {
			if (event.type == 0) {
				int totalSecs = TimeUtil.getHourSeconds(event.data);
				ListenMgr.playToSeconds(this, totalSecs);
			} else if (event.type == 1) {
				int totalSecs = TimeUtil.getHourSeconds(event.data2);
				// Both lists grow together at the same index. getPlayLine relies on that pairing
				// and on the calls arriving in ascending time order. putListenData empties them
				// for each article.
				lineStartTimes.add(totalSecs);
				lineStartTimesIds.add(event.data);
			} else if (event.type == 2) {
				// Ignored when coordinates are missing or the catch-word preference is off.
				if (TextUtils.isEmpty(event.data2) || !SuperDataMan.getPref(SuperDataMan.CATCH_WORD, true))
					return;
				String[] xy = event.data2.split(",");
				if (xy.length < 2)
					return;

				x = xy[0];
				y = xy[1];

				WordQuery wq = new WordQuery();
				wq.setWord(event.data);
				wq.setX(x);
				wq.setY(y);
				query(wq);
			}
		} catch (Exception e) {
		}
		this.dismissLoadingView();
	}
	/**
	 * Secondary progress shows how much is cached only while streaming; when the mp3 file exists
	 * locally it is left alone.
	 */
	public void refreshCacheProgress() {
		if (!FileDownload.isExistFile(news.getMp3path())) {
			int cacheProg = ListenMgr.getPlayCacheProgress(400);
			playSeekBar.setSecondaryProgress(cacheProg);
		}
	}
	
	public String getPlayLine(int secs) {
		// Each line's end is the next line's start time; the last line runs to the end of the
		// audio, and an empty list yields null. Example: starts [0, 12, 30] give line 0 for
		// 0..11, line 1 for 12..29 and line 2 for 30 and later.
		for (int i = 0; i < lineStartTimes.size(); i++) {
			int startTime = lineStartTimes.get(i);
			int endTime = i + 1 < lineStartTimes.size() ? lineStartTimes.get(i + 1) : Integer.MAX_VALUE;
			if (secs >= startTime && secs < endTime) {
				String lineId = lineStartTimesIds.get(i);
				return lineId;
			}
		}
		return null;
	}

	private WordQuery queryingWord;

	/**
	 * Keeps the word and tap position, shows the panel with an empty meaning, places the bar, then
	 * asks SpeakDataMan; on completion the "wordResult" map entry goes to showWordQuery, and a
	 * failure leaves the panel as it is.
	 */
	public void query(WordQuery queryingWord) {
		this.queryingWord = queryingWord;
		this.x = queryingWord.getX();
		this.y = queryingWord.getY();

		bgCatchPanel.setVisibility(View.VISIBLE);
		
		waitLabel.setVisibility(View.GONE);
		waitLabel.setText("正在查询，请等待...");
		wordMeanText.setText("");
		refreshDialogByDelay();

		SpeakDataMan.getSpeakDataMan().query(queryingWord.getWord(), new HttpModuleHandleListener() {

			@Override
			public void onFail(Object data, String resultInfo) {

			}

			@Override
			public void onComplete(Object data, Object newData) {
				showWordQuery((WordQuery) ((java.util.Map) newData).get("wordResult"));
			}
		});

	}

	/**
	 * Runs once a second, driven by the timer's string event. It highlights the current line,
	 * updates the seek bar on a 0..400 scale and the remaining time, and shows how much of the
	 * stream is cached. Does nothing while paused, so the paused position stays shown.
	 */
	public void onEventMainThread(String event) {
		try {
			if (!ListenMgr.isPlaying()) return;
			int progress = ListenMgr.getPlayPosition();
			String lineId = getPlayLine(progress);
			if (lineId != null) {
				if (lastLineId != lineId) {
					lastLineId = lineId;
					String speedJs = "readerController.selectLine('" + lineId + "');";
					mWebView.loadUrl("javascript:" + speedJs);
				}
			}
	
			playSeekBar.setProgress(ListenMgr.getPlayProgress(400));
			leftTime.setText(ListenMgr.getLeftSeconds());
	
			refreshCacheProgress();
		} catch (Exception e) {
			
		}
		
		try {
			// Dismisses the loading dialog once the player has moved past its start and progress
			// is still below the 400 end mark.
			if(ListenMgr.getPlayProgress(400) < 400 &&
					ListenMgr.mp.getCurrentPosition() > 1) {
				this.dismissLoadingView();
			}
		} catch (Exception e) {
			
		}
	}

	/**
	 * Acts on ListenMgr.mp directly and only updates the icon, so a player must already exist; the
	 * play button checks for one before calling startPlay.
	 */
	public void pausePlay() {
		ListenMgr.mp.pause();

		playBtn.setImageResource(R.drawable.listen_play);
	}

	public void startPlay() {
		ListenMgr.mp.start();

		playBtn.setImageResource(R.drawable.listen_bofang);
	}

	/**
	 * Back finishes the screen and reports the key as handled; every other key returns false
	 * without calling the superclass handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
          case KeyEvent.KEYCODE_BACK:
              finish();
              flag = true;
              break;

		}

		return flag;
	}

	public interface FinishListener {
		public void finish(Context context);
	}

	/**
	 * Notifies the listener after finishing and clears instance, which onCreate relies on when it
	 * replaces an older screen.
	 */
	@Override
	public void finish() {
		super.finish();
		if (finishListener != null)
			finishListener.finish(this);
		instance = null;
	}

	/**
	 * Stored statically, so it outlives this screen and applies to every later one.
	 */
	public static void setFinishListener(FinishListener finishListener) {
		ListenerBrowserActivity.finishListener = finishListener;
	}

}
