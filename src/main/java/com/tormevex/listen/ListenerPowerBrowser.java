/*
 * Plays one listening article while showing its HTML transcript in a WebView, and keeps the page,
 * the audio player and the on-screen controls in step. Opening goes through the static open/_open
 * entry, which reuses the live instance or fetches the full article before starting the activity.
 * onCreate wires the views and starts a one-second timer, and the first onResume loads the page
 * and starts playback through putListenData. Scripts injected into each page call ReadBrowserApi,
 * which posts events onto EventBus so that the onEventMainThread handlers act on the UI thread.
 * Each timer tick highlights the current transcript line from the lineStartTimes and
 * lineStartTimesIds lists, which the page's addLine calls fill.
 */
package com.tormevex.listen;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevex.base.ETActivity;
import com.tormevex.base.ETApplication;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.ClientMetadata;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.Md5Util;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.comment.CommentData;
import com.tormevex.comment.CommentDataMan;
import com.tormevex.comment.CommentStatDto;
import com.tormevex.share.ShareDialog;
import com.tormevex.ebase.database.HistoryManager;
import com.tormevex.ebase.basic.GlobalHelper;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.Note;
import com.tormevex.rtranslate.WordLookupDialog;
import com.tormevex.rtranslate.WordQuery;
import com.tormevex.rwordbook.WordBookDataMan;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The static instance, listener and isLocal fields are shared by every caller of open. The news
 * field holds the article that is currently shown, and changeListen or checkCurrentListen may
 * replace it at any time.
 */
public class ListenerPowerBrowser extends ETActivity {

    private View mBtn;
    /**
     * Read from the "la" intent extra in onCreate. Later it is swapped for the fetched copy in
     * changeListen or for the player's current article in checkCurrentListen.
     */
    ListenActicle news;

    public static boolean isLocal = false;
    WebView mWebView;
    private ReadBrowserApi readBrowserApi;

    private ProgressDialog progressDialog = null;

    private View playPrevBtn, playNextBtn;

    /**
     * Set at the end of onCreate and cleared in onDestroy. While it is non-null, _open switches
     * the article on this activity instead of fetching it and starting a fresh one.
     */
    public static ListenerPowerBrowser instance;
    private Timer timer;

    /**
     * Acts only when the dialog exists and is hidden. A message passed while the dialog is already
     * visible is dropped, so an error text cannot replace a loading text that is still on screen.
     */
    private void showLoadingView(String title) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage(title);
            progressDialog.show();
        }
    }
    final void dismissLoadingView() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    public static interface FinishListener {
        public void finish(Context context);
    }
    /**
     * Invoked from finish() with this activity as the context.
     */
    public static interface ListenFinishListener {
        public void finish(Context context);
    }
    /**
     * Invoked once at the end of onCreate with the article read from the intent.
     */
    public static interface ListenStartListener {
        public void start(Context context, ListenActicle listenActicle);
    }

    /**
     * When one is registered, the practice button is made visible, and clicking it hands the
     * current article to this listener.
     */
    public static interface ListenPracticeListener {
        public void practiceClick(Context context, ListenActicle listenActicle);
    }

    /**
     * When one is registered, _open hands every request to it and none of the built-in opening
     * logic runs.
     */
    public static interface ListenReplaceListener {
        public void open(ListenActicle listenActicle, Context context);
    }
    private static ListenReplaceListener replaceListener;
    private static ListenFinishListener finishListener;
    private static ListenStartListener startListener;
    static ListenPracticeListener practiceListener;

    public static void open(ListenActicle listenActicle, Context context) {
        _open(listenActicle, context);
    }
    /**
     * Returns silently on a null article or context. Otherwise exactly one path runs: delegation
     * to replaceListener, reuse of the live instance, or a network fetch followed by an activity
     * start.
     */
    public static void _open(ListenActicle listenActicle, Context context) {
        if(listenActicle == null || context == null) return;

        if (replaceListener != null) {
            replaceListener.open(listenActicle, context);
            return;
        }

        // The running activity reloads the article through changeListen, and the intent brings the
        // activity to the front again with the new article attached.
        if (instance != null) {
            instance.changeListen(listenActicle);
            Intent _intent = new Intent(context, ListenerPowerBrowser.class);
            _intent.putExtra("la", listenActicle);
            context.startActivity(_intent);
            return;
        }

        isLocal = false;

        // Only the fetched article, not the argument, goes into the intent. A failed fetch or a
        // null result starts nothing and shows nothing to the user.
        ListenDataMan.getListenDataMan().listArticle(listenActicle.getId(), new HttpModuleHandleListener<ListenActicle>() {
            @Override
            public void onFail(Object key, String msg) {
            }

            @Override
            public void onComplete(Object key, ListenActicle lastListenActicle) {
                if (lastListenActicle != null) {
                    Intent _intent = new Intent(context, ListenerPowerBrowser.class);
                    _intent.putExtra("la", lastListenActicle);
                    context.startActivity(_intent);
                }
            }
        });

    }


    private ImageView bgImg;
    private ImageView pauseImage;
    ImageView playImage;
    private TextView playTitle;
    private View playContainer;
    Animation operatingAnim;
    View rotataBarPanel;
    private TextView titleText;

    /**
     * The no-content layout shows the large background image, the rotating cover built from the
     * article image at 120dp, and a playing caption with the title. It also hides playContainer.
     */
    public void enableNoContentPlay() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.listen_testbig);
        bgImg.setImageBitmap(bitmap);
        rotataBarPanel.setVisibility(View.VISIBLE);
        if (news != null && !TextUtils.isEmpty(news.getImgUrl()))
            ImageManager.bindCircleImage(playImage, news.getImgUrl(), DensityUtil.dip2px(this, 120.0F));
        playContainer.setVisibility(View.GONE);
        playAnimate();
        playTitle.setText("正在播放:" + news.getTitle());
    }

    /**
     * Reverses enableNoContentPlay: it hides the background and the rotating panel, stops the
     * cover rotation and shows playContainer again.
     */
    public void clearNoContentPlay() {
        bgImg.setVisibility(View.GONE);
        rotataBarPanel.setVisibility(View.GONE);
        if (news != null && !TextUtils.isEmpty(news.getImgUrl()))
            ImageManager.bindCircleImage(playImage, news.getImgUrl(), DensityUtil.dip2px(this, 120.0F));
        if (operatingAnim != null)
            playImage.clearAnimation();
        playContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Clearing the animation before starting it restarts the rotation from zero instead of
     * stacking a second run.
     */
    public void playAnimate() {
        if (operatingAnim != null) {
            playImage.clearAnimation();
            playImage.startAnimation(operatingAnim);
            rotataBarPanel.setVisibility(View.VISIBLE);
        } else if (operatingAnim != null) {
            playImage.clearAnimation();
        }
    }

    /**
     * The threshold is 50 characters of content. For example, 49 characters selects the no-content
     * layout and 50 selects the transcript layout; null or empty content also gives the no-content
     * layout.
     */
    private void checkPlayModel() {
        if (news != null && !TextUtils.isEmpty(news.getContent()) && news.getContent().length() >= 50) {
            clearNoContentPlay();
        } else {
            enableNoContentPlay();
        }
    }

    // Event posted from the page script: 0 seek, 1 add line, 2 word lookup, 10 note, 11 note info, 14 follow read
    class EventData {
        int type;
        String data;
        String data2;
    }

    /**
     * Its methods are called by the page scripts under the name "readBrowserApi". WebView runs
     * them off the UI thread, so most of them only post an EventData or a WordQuery, and the
     * onEventMainThread handlers do the view work.
     */
    @SuppressLint("JavascriptInterface")
    class ReadBrowserApi {

        public ReadBrowserApi() {

        }

        @JavascriptInterface
        public void play(String title, String time) {
            EventData eventData = new EventData();
            eventData.type = 0;
            eventData.data = time;
            EventBus.getDefault().post(eventData);
        }


        @JavascriptInterface
        public void showNoteInfo(String ids) {
            EventData eventData = new EventData();
            eventData.type = 11;
            eventData.data = ids;
            EventBus.getDefault().post(eventData);
        }

        @JavascriptInterface
        public void toFollowRead(String lineId) {
            EventData eventData = new EventData();
            eventData.type = 14;
            eventData.data = lineId;
            EventBus.getDefault().post(eventData);
        }

        @JavascriptInterface
        public String chineseOpen() {
            if (ListenDataMan.getListenDataMan().isChineseSwitch())
                return "open";
            else
                return "close";
        }

        @JavascriptInterface
        public String md5(String str) {
            if (str == null) return "";

            str = str.replace("\n", " ");
            str = str.replace("\t", " ");
            str = str.trim();

            return Md5Util.MD5(str).toLowerCase();
        }

        @JavascriptInterface
        public void addLine(String lineId, String time) {
            EventData eventData = new EventData();
            eventData.type = 1;
            eventData.data = lineId;
            eventData.data2 = time;
            EventBus.getDefault().post(eventData);
        }

        @JavascriptInterface
        public void showNote(String md5, String content) {
            EventData eventData = new EventData();
            eventData.type = 10;
            eventData.data = md5;
            eventData.data2 = content;
            EventBus.getDefault().post(eventData);
        }

        @JavascriptInterface
        public void showTranslate(String word, String sentence, String x, String y) {
            WordQuery wordQuery = new WordQuery();
            wordQuery.setWord(word);
            wordQuery.setX(x);
            wordQuery.setY(y);
            wordQuery.setSentence(sentence);
            EventBus.getDefault().post(wordQuery);
        }

        @JavascriptInterface
        public void hideTranslate() {
            EventBus.getDefault().post(8);
        }

    }

    /**
     * The line id most recently sent to selectLine, so the timer calls the page again only when
     * the line changes.
     */
    private String lastLineId;
    /**
     * This list and lineStartTimesIds are parallel: index i pairs a start time with a line id.
     * Both are cleared on every putListenData and refilled by type-1 events.
     */
    List<Integer> lineStartTimes = new ArrayList<>();
    List<String> lineStartTimesIds = new ArrayList<String>();

    private int model = 1;
    private SeekBar playSeekBar;
    ImageView playBtn;
    private TextView leftTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 is Activity.RESULT_OK, so a caller waiting for a result sees success however the
        // screen is left.
        setResult(-1);

        // The window progress feature must be requested before setContentView, and any failure is
        // swallowed so the screen still opens.
        try {
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
                    Window.PROGRESS_VISIBILITY_ON);
        } catch (Exception e) {

        }
        setContentView(R.layout.listenerpowerbrowser);

        bgImg = (ImageView) findViewById(R.id.bgImg);
        rotataBarPanel = findViewById(R.id.rotataBarPanel);
        playImage = (ImageView) findViewById(R.id.playImage);
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.listen_play_rotate);

        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        // news must be set before checkPlayModel and the later news calls in onCreate read it.
        news = (ListenActicle) getIntent().getSerializableExtra("la");
        playContainer = findViewById(R.id.playContainer);

        titleText = (TextView) findViewById(R.id.titleText);
        playTitle = (TextView) findViewById(R.id.playTitle);


        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(true);
        WebSettings webSettings = mWebView.getSettings();

        readBrowserApi = new ReadBrowserApi();
        webSettings.setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(readBrowserApi, "readBrowserApi");
        // Registration is what routes the bus events to the onEventMainThread methods. onDestroy
        // unregisters this activity.
        EventBus.getDefault().register(this);
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes long presses on the WebView, which keeps its default
                // text-selection behaviour from starting.
                return v.getId() == R.id.webview;
            }
        });

        playBtn = (ImageView) findViewById(R.id.playBtn);

        playNextBtn = findViewById(R.id.playNextBtn);
        playPrevBtn = findViewById(R.id.playPrevBtn);

        leftTime = (TextView) findViewById(R.id.leftTime);


        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(false);

        mWebView.setWebChromeClient(new WebChromeClient());

        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.setWebViewClient(new WebViewClient() {

            boolean isLoadingErrorOccured = false;
            // Errors reuse the loading dialog with a failure message. Because of the rule in
            // showLoadingView, that message appears only if the dialog was hidden at the time.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showLoadingView("加载失败");
            }

            // WebViewClient never calls this method by itself; onPageFinished calls it with 100 so
            // the font size and Chinese toggle apply to each loaded page.
            public void onProgressChanged(WebView view, int progress) {
                ListenerPowerBrowser.this.setTitle("加载中...");
                // Activity window progress runs from 0 to 10000, so 100 percent times 100 fills
                // the bar.
                ListenerPowerBrowser.this.setProgress(progress * 100);
                if (progress == 100) {
                    ListenerPowerBrowser.this.setTitle("等待播放...");
                    try {
                        refreshFontSize();
                        refreshChineseSwitch();
                        // A page reload must not show the play icon while audio is still running,
                        // so the icon is re-synced here.
                        if (ListenMgr.isPlaying()) playBtn.setImageResource(R.drawable.listening_play_p);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                onProgressChanged(view, 100);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                dismissLoadingView();
                enableCookies();
                loadInitial(view);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isLoadingErrorOccured) {
                    isLoadingErrorOccured = false;

                }
                return true;
            }
        });






        checkPlayModel();

        playSeekBar = (SeekBar) findViewById(R.id.playSeekBar);
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // The bar uses a 0 to 400 scale, the same scale passed to getPlayProgress and
                // getPlayCacheProgress. Releasing at 400 stops playback, and any lower value
                // seeks.
                if (progress < 400) {
                    ListenMgr.playTo(ListenerPowerBrowser.this, seekBar.getProgress());
                } else {
                    ListenMgr.stopPlay(ListenerPowerBrowser.this);
                }

            }
        });

        mWebView.getSettings().setAppCacheEnabled(true);
        enableCookies();


        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ListenMgr.isPlaying()) {
                    pausePlay();
                } else {
                    startPlay();
                }
            }
        });

        playPrevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListenActicle newsNext = ListenMgr.playPrev();
                if (newsNext != null) {
                    changeListen(newsNext);
                }
            }
        });

        playNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListenActicle newsNext = ListenMgr.playNext();
                if (newsNext != null) {
                    changeListen(newsNext);
                }
            }
        });
        ImageView listBtn = (ImageView) findViewById(R.id.listBtn);
        listBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListenMenuDialog();
            }
        });
        final ImageView playModelBtn = (ImageView) findViewById(R.id.playModelBtn);

        // Each branch advances the mode and shows the icon of the next one in the cycle:
        // single-circle shows the list icon, table-circle shows the random icon, and random-circle
        // shows the single-circle icon. These match the mapping used below for the initial icon.
        playModelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int playModel = ListenDataMan.getListenDataMan().getPlayModel();
                if (ListenPlayModel.MODEL_SINGLE_CIRCLE == playModel) {
                    ListenDataMan.getListenDataMan().changePlayModelAndTip();
                    playModelBtn.setImageResource(R.drawable.listen_liebiao_xunhuan_black);
                } else if (ListenPlayModel.MODEL_TABLE_CIRCLE == playModel) {
                    ListenDataMan.getListenDataMan().changePlayModelAndTip();
                    playModelBtn.setImageResource(R.drawable.listen_suiji_black);
                } else if (ListenPlayModel.MODEL_RANDOM_CIRCLE == playModel) {
                    ListenDataMan.getListenDataMan().changePlayModelAndTip();
                    playModelBtn.setImageResource(R.drawable.listen_play_single_circle_black);
                }
            }
        });
        int playModel = ListenDataMan.getListenDataMan().getPlayModel();
        if (ListenPlayModel.MODEL_SINGLE_CIRCLE == playModel) {
            playModelBtn.setImageResource(R.drawable.listen_play_single_circle_black);
        } else if (ListenPlayModel.MODEL_TABLE_CIRCLE == playModel) {

            playModelBtn.setImageResource(R.drawable.listen_liebiao_xunhuan_black);
        } else if (ListenPlayModel.MODEL_RANDOM_CIRCLE == playModel) {
            playModelBtn.setImageResource(R.drawable.listen_suiji_black);
        }

        progressDialog = new ProgressDialog(this);
        mBtn = findViewById(R.id.mBtn);
        mBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showMoreList();
            }

        });


        View shareBtn = findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareDialog();
                    }
                }
        );

        final View practiceBtn = findViewById(R.id.practiceBtn);
        practiceBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (practiceListener != null)
                            practiceListener.practiceClick(ListenerPowerBrowser.this, news);
                        else Toast.makeText(ETApplication.getInstance(), "请先登录", Toast.LENGTH_LONG).show();
                    }
                }
        );
        if (practiceListener != null) {
            practiceBtn.setVisibility(View.VISIBLE);
        }
        if (!ListenConfig.supportListenShare) shareBtn.setVisibility(View.GONE);
        // This check runs after the practice-listener check, so an article without follow-read
        // hides the button even when a listener exists.
        if (!news.followRead()) practiceBtn.setVisibility(View.GONE);


        try {
            View viewById0 = findViewById(R.id.title_separator);
            View viewById1 = findViewById(R.id.title_separator2);
            int sdk = Build.VERSION.SDK_INT;
            // The two title separators are shown below API 21 and hidden from API 21 on.
            if (sdk < 21) {
                viewById0.setVisibility(View.VISIBLE);
                viewById1.setVisibility(View.VISIBLE);
            } else {
                viewById0.setVisibility(View.GONE);
                viewById1.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

        refreshScreenLight();

        showLoadingView("正在加载,请稍等");


        // Posts the string "timer" once a second from the timer thread, starting at once.
        // onEventMainThread(String) receives it on the UI thread, so any String posted on the bus
        // also triggers a tick.
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                EventBus.getDefault().post("timer");
            }
        }, 0, 1000);

        // The starting article is recorded in history and as the last article listened to before
        // startListener is told.
        HistoryManager.getInstance().addListenArticle(news);
        ListenDataMan.getListenDataMan().saveLastListenActicle(news);
        if (startListener != null) startListener.start(this, news);

        GlobalHelper.stopRadio();

        // Assigned last, so _open does not treat this activity as reusable until onCreate has
        // finished.
        instance = this;
    }

    @Override
    public void finish() {
        super.finish();
        if (finishListener != null) finishListener.finish(this);
    }

    /**
     * Without a user, the URL carries only the article, device and title parameters. With a user
     * it adds uId, lType and a digest; for example, id 42 and openId "u" give MD5 of "42-audio-u".
     * The '&' to space replacement in the title happens only on the logged-in path.
     */
    final void shareDialog() {
        String title = news.getTitle();
        ClientMetadata clientMetadata = ClientMetadata.getInstance(ETApplication.getInstance());
        String imei = clientMetadata.getImei();
        String auid = clientMetadata.getAuid();

        String shareUrl;

        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            shareUrl = "http://share.example/ttlistenshare.html?id=" + news.getId() + "&type=listen&product=" + UserConfig.product +
                    "&imei=" + imei + "&aId=" + auid + "&title=" + title;
        } else {
            try {
                title = title.replace("&", " ");
            } catch (Exception e) {

            }
            String digest = Md5Util.MD5(news.getId() + "-audio-" + user.getOpenId());

            shareUrl = "http://share.example/ttlistenshare.html?id=" + news.getId() + "&type=listen&product="
                    + UserConfig.product + "&imei=" + imei + "&aId=" + auid
                    + "&uId=" + user.getOpenId()
                    + "&lType=" + user.getLoginType() + "&digest=" + digest + "&title=" + title;
        }

        String theImgUrl = news.getImgUrl();


        ShareDialog shareDialog = new ShareDialog(this, title, "listen", shareUrl
                , theImgUrl, news.getId(), news.getTypeName());
        shareDialog.showShare(mWebView, 0, 0, 0);
    }

    public void showListenMenuDialog() {

        // The dialog lists the article's menu; picking an item reloads through changeListen, and
        // picking the menu name opens ListenerMenu with that title.
        ListenMenuDialog dlg = new ListenMenuDialog(this, news.getMenuId(), news.getMenuName(), news);
        dlg.setItemClickListener(new ListenMenuDialog.ListenItemClickListener() {
            @Override
            public void onClick(ListenActicle listenActicle) {
                changeListen(listenActicle);
            }

            public void clickMenu(String menuName) {
                Intent listIntent = new Intent(ListenerPowerBrowser.this, ListenerMenu.class);
                listIntent.putExtra("listent_nav_title", menuName);
                ListenerPowerBrowser.this.startActivity(listIntent);
            }

        });
        dlg.showShare(mWebView, 0, 0, 0);
    }

    private void showWordlookupDialog(WordQuery wordQuery) {
        // Word lookup, whether from the page or from a type-2 event, is ignored while the
        // catch-word switch is off.
        if (!ListenDataMan.getListenDataMan().isCatchSwitch()) return;
        WordLookupDialog dlg = new WordLookupDialog(this, wordQuery);
        dlg.showShare(mWebView, 0, 0, 0);

    }

    public void showMoreList() {
        ListenSettingDialog listenSetting = new ListenSettingDialog(this, news);
        listenSetting.setListener(new ListenSettingDialog.ListenDialogListener() {
            @Override
            public void onRefreshScreenLight() {
                refreshScreenLight();
            }

            @Override
            public void onRefreshChineseSwitch() {
                refreshChineseSwitch();
            }
        });
        // Passes the latest comment label, which stays empty until the first refreshCommentNum
        // callback has set it.
        listenSetting.setCommentText(count);
        listenSetting.showShare(mWebView, 0, 0, 0);
    }

    private void refreshScreenLight() {
        if (ListenDataMan.getListenDataMan().isScreenLight()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void refreshChineseSwitch() {
        if (mWebView != null) {
            if (ListenDataMan.getListenDataMan().isChineseSwitch()) {
                openChinese();
            } else {
                closeChinese();
            }
        }
    }

    public void pausePlay() {
        // Pauses the shared player directly, then shows the play icon and stops the cover
        // rotation.
        ListenMgr.mp.pause();
        playBtn.setImageResource(R.drawable.listen_play_bar1_btn_play);
        if (operatingAnim != null)
            playImage.clearAnimation();
    }

    public void startPlay() {
        // Resumes the shared player, then shows the playing icon and restarts the cover rotation.
        ListenMgr.mp.start();
        playBtn.setImageResource(R.drawable.listening_play_p);
        if (operatingAnim != null) {
            playImage.clearAnimation();
            playImage.startAnimation(operatingAnim);
            rotataBarPanel.setVisibility(View.VISIBLE);
        }
    }

    public void changeListen(ListenActicle listenActicle) {
        // The dialog stays up until an EventData event or a playback tick dismisses it.
        showLoadingView("正在加载");
        {
            ListenDataMan.getListenDataMan().listArticle(listenActicle.getId(), new HttpModuleHandleListener<ListenActicle>() {
                @Override
                public void onFail(Object key, String msg) {
                    // A failed fetch goes through onComplete with null, so the current news is
                    // still reloaded and replayed.
                    onComplete(key, null);
                }

                @Override
                public void onComplete(Object key, ListenActicle listenActicle) {
                    // The current article is replaced only when a fetched article exists and its
                    // id differs. Otherwise news is kept, and only the page and player refresh.
                    if(listenActicle != null && news != null && !listenActicle.getId().equals(news.getId())) {
                        news = listenActicle;
                    }
                    putListenData();
                    refreshCommentNum();
                    checkPlayModel();
                }
            });
        }
    }

    /**
     * A null content becomes "" and loads no page; any non-null content, even empty, is loaded.
     * Either way the article is played from the start.
     */
    public void putListenData() {
        // The old line table is cleared before the new page's scripts can call addLine again.
        lineStartTimes.clear();
        lineStartTimesIds.clear();
        if (news.getContent() == null) {
            news.setContent("");
        } else {
            String content = news.getContent();
            mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
        playBtn.setImageResource(R.drawable.listening_play_p);
        ListenMgr.startPlay(this, news);
    }

    final void refreshFontSize() {
        String[] fontSizeStr = SystemDataMan.getSystemDataMan().getListenFontSizeStr();
        // Uses the first entry of the font-size pair for every p, div and span. The trailing void
        // 0 keeps the javascript: URL from replacing the loaded page.
        mWebView.loadUrl("javascript:$(\"p,div,span\").css(\"font-size\",\"" + fontSizeStr[0] + "\"); void 0");
    }

    public void loadBasic(WebView view) {
        try {
            // Each asset is turned into a javascript: URL and run in the current page. A failure
            // shows a toast and does not stop the next script.
            InputStream open = view.getContext().getAssets().open("scripts/jquery-1.4.4.min.js");
            byte[] buffer = new byte[open.available()];
            open.read(buffer);
            open.close();
            String showScroll = new String(buffer, "utf-8");
            String _js = "javascript:" + showScroll;
            view.loadUrl(_js);
        } catch (Exception e) {
            Toast.makeText(view.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        try {
            InputStream open = view.getContext().getAssets().open("scripts/initial.js");
            byte[] buffer = new byte[open.available()];
            open.read(buffer);
            open.close();
            String showScroll = new String(buffer, "utf-8");
            String _js = "javascript:" + showScroll;
            view.loadUrl(_js);
        } catch (Exception e) {
            Toast.makeText(view.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void loadInitial(WebView view) {
        // jQuery goes first because the other scripts and the later $ calls need it. loadCatchWord
        // calls loadBasic itself before it adds its own script.
        loadBasic(view);
        loadCatchWord(view);
        loadPlay(view);

    }

    public void loadPlay(WebView view) {
        try {
            InputStream open = view.getContext().getAssets().open("scripts/play.js");
            byte[] buffer = new byte[open.available()];
            open.read(buffer);
            open.close();
            String showScroll = new String(buffer, "utf-8");
            String _js = "javascript:" + showScroll;
            view.loadUrl(_js);
        } catch (Exception e) {
            Toast.makeText(view.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void closeChinese() {
        // The selector matches elements with class china and elements named chinese.
        mWebView.loadUrl("javascript:$(\".china,chinese\").hide(); void 0");
    }

    public void openChinese() {
        mWebView.loadUrl("javascript:$(\".china,chinese\").show(); void 0");
    }

    public void loadCatchWord(WebView view) {
        loadBasic(view);
        try {
            InputStream open = view.getContext().getAssets().open("scripts/listen_catchword.js");
            byte[] buffer = new byte[open.available()];
            open.read(buffer);
            open.close();
            String showScroll = new String(buffer, "utf-8");
            String _js = "javascript:" + showScroll;
            view.loadUrl(_js);
        } catch (Exception e) {
            Toast.makeText(view.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        try {
            // The preference defaults to true. Only when it is set to false does closing the
            // screen pause playback and save the position under "CurrentPosition".
            boolean isClose = SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_CLOSE, true);
            if (!isClose && ListenMgr.mp != null) {
                ListenMgr.pausePlay(this);
                SuperDataMan.savePref("CurrentPosition", Integer.valueOf(ListenMgr.mp.getCurrentPosition()));
            }
        } catch (Exception e) {

        }
        timer.cancel();
        instance = null;
    }

    public void showNote(String mdconent) {
        // Receives the note content (data2), not the md5. Empty content shows a toast and opens no
        // note.
        if (TextUtils.isEmpty(mdconent)) {
            ToastUtils.show("该笔记不支持点评");
        } else {
            mdconent = mdconent.replace("\n", " ");
            mdconent = mdconent.replace("\t", " ");
            mdconent = mdconent.trim();

            Note note = new Note();
            note.setContent(mdconent);
            note.setTargetId(news.getId() + "");
            note.setTargetType("audio");
            note.setTargetTitle(news.getTitle());
            GlobalHelper.openNote(this, note);
        }
    }


    public void onEventMainThread(WordQuery wordQuery) {
        showWordlookupDialog(wordQuery);
    }

    /**
     * Types 10, 11 and 14 return early and leave the loading dialog as it is. Types 0, 1 and 2,
     * unknown types and swallowed exceptions all fall through to dismissLoadingView.
     */
    public void onEventMainThread(EventData refreshListenData) {
        try {
            if (refreshListenData.type == 10) {
                showNote(refreshListenData.data2);
                return;
            } else if (refreshListenData.type == 11) {
                showNoteInfo(refreshListenData.data);
                return;
            } else if (refreshListenData.type == 14) {
                showFollowRead(refreshListenData.data);
                return;
            } else if (refreshListenData.type == 0) {
                int playTime = TimeUtil.getHourSeconds(refreshListenData.data);
                ListenMgr.playToSeconds(this, playTime);
            } else if (refreshListenData.type == 1) {
                int playTime = TimeUtil.getHourSeconds(refreshListenData.data2);
                lineStartTimes.add(playTime);
                lineStartTimesIds.add(refreshListenData.data);
            } else if (refreshListenData.type == 2) {
                if (TextUtils.isEmpty(refreshListenData.data2)) return;
                // data2 must hold "x,y"; for example "120,340" gives x "120" and y "340". Fewer
                // than two parts ends the event before the dismiss.
                String[] split = refreshListenData.data2.split(",");
                if (split.length < 2) return;
                String x = split[0];
                String y = split[1];
                WordQuery wordQuery = new WordQuery();
                wordQuery.setWord(refreshListenData.data);
                wordQuery.setX(x);
                wordQuery.setY(y);
                showWordlookupDialog(wordQuery);
            }
        } catch (Exception e) {

        }

        dismissLoadingView();
    }

    public void showNoteInfo(String ids) {
        if (TextUtils.isEmpty(ids)) return;
        // Only one trailing comma is removed; for example "12,34," becomes "12,34" before the stat
        // request.
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        CommentDataMan.getCommentDataMan().listCommentStatByTargetId(ids, new DataCallBack<List<CommentStatDto>>() {
            @Override
            public void dataCallBack(ETNetError etError, List<CommentStatDto> commentStatDtoList) {
                if (commentStatDtoList != null && commentStatDtoList.size() != 0) {
                    boolean isAdd = false;
                    // The dialog opens only when at least one stat has non-empty content;
                    // otherwise a "no notes" toast is shown.
                    for (CommentStatDto commentStatDto : commentStatDtoList) {
                        if (TextUtils.isEmpty(commentStatDto.getContent())) continue;
                        isAdd = true;
                        break;
                    }
                    if (!isAdd) {
                        ToastUtils.show("暂无笔记");
                        return;
                    }
                    NoteInfoDialog noteInfoDialog = new NoteInfoDialog(ListenerPowerBrowser.this, commentStatDtoList);
                    noteInfoDialog.showShare(mWebView, 0, 0, 0);
                } else {
                    ToastUtils.show("获取笔记失败");
                }
            }
        });
    }

    public void showFollowRead(String id) {
        try {
            // only numeric line ids open follow-read
            Integer.parseInt(id);

            // After follow-read opens, playback is paused and the icon and rotation are reset the
            // same way pausePlay does. A non-numeric id throws, and nothing opens or pauses.
            GlobalHelper.openFollow(id, this);
            if (ListenMgr.isPlaying()) {
                ListenMgr.mp.pause();
                playBtn.setImageResource(R.drawable.listen_play_bar1_btn_play);
                if (operatingAnim != null)
                    playImage.clearAnimation();
            }
        } catch (Exception e) {

        }
    }

    public void refreshCacheProgress() {
        // Buffered progress is shown only while the mp3 is not stored on the device, on the same
        // 400 scale as the seek bar.
        if (!FileDownload.isExistFile(news.getMp3path())) {
            int playCacheProgress = ListenMgr.getPlayCacheProgress(400);
            Log.w("ttttttttt", "==================" + playCacheProgress);
            playSeekBar.setSecondaryProgress(playCacheProgress);
        }
    }

    /**
     * Maps a playback position to the line id whose start time is at or before it and before the
     * next line's start. Times are the milliseconds TimeUtil.getHourSeconds produced from the
     * page's addLine calls.
     */
    public String getPlayLine(int playTime) {
        // Each line ends where the next starts; the last line runs to the end of the audio, and
        // an empty list always returns null. Assumes addLine arrived in ascending time order.
        for (int i = 0; i < lineStartTimes.size(); i++) {
            int startTime = lineStartTimes.get(i);
            // For example, with starts [0, 5000, 9000], a playTime of 6000 falls in [5000, 9000)
            // and returns the id at index 1; 9500 returns the id at index 2.
            int endTime = i + 1 < lineStartTimes.size() ? lineStartTimes.get(i + 1) : Integer.MAX_VALUE;
            if (playTime >= startTime && playTime < endTime) {
                return lineStartTimesIds.get(i);
            }
        }
        return null;
    }

    public void onEventMainThread(String str) {
        try {
            // Ticks do nothing while there is no player or it is not playing, so the line
            // highlight, the seek bar and the remaining time freeze while paused.
            if (ListenMgr.mp == null) return;
            if (!ListenMgr.mp.isPlaying()) return;
            int playPosition = ListenMgr.getPlayPosition();
            String playLine = getPlayLine(playPosition);
            if (playLine != null && lastLineId != playLine) {
                lastLineId = playLine;
                String eventDataStr = playLine;
                mWebView.loadUrl("javascript:window.playController.selectLine('" + eventDataStr + "');");
            }

            // Syncs news with the article the player is actually on, which can change while this
            // screen is open, before the seek bar and time are refreshed.
            checkCurrentListen();
            playSeekBar.setProgress(ListenMgr.getPlayProgress(400));
            leftTime.setText(ListenMgr.getLeftSeconds());

            refreshCacheProgress();
        } catch (Exception e) {
        }
        try {
            // Once playback has moved past position 1 and is below the end of the 400 scale, the
            // loading dialog is closed.
            if (ListenMgr.getPlayProgress(400) < 400 && ListenMgr.mp.getCurrentPosition() > 1) {
                dismissLoadingView();
            }
        } catch (Exception e) {

        }
    }

    public void enableCookies() {
    }

    @Override
    public void onPause() {
        super.onPause();

        // Any word pronunciation from the word book is stopped when the screen goes to the
        // background.
        WordBookDataMan.getWordBookDataMan().getMediaPlayer().stop();
    }


    /**
     * The comment label passed to the settings dialog. Until the summary callback runs it stays
     * empty, and when there are no comments it is just the prefix.
     */
    String count = "";

    final void refreshCommentNum() {
        CommentDataMan.getCommentDataMan().listCommentSummary(news.getId(), "audio", new DataCallBack<CommentData>() {
            @Override
            public void dataCallBack(ETNetError etError, CommentData commentData) {
                if (commentData != null && commentData.getCountNum() > 0) {
                    int countNum = commentData.getCountNum();
                    count = "评论";

                    // Counts under 1000 are shown in full. Up to 9999 the count is divided by
                    // 1000, so 2345 gives the prefix plus "2千". From 10000 on it is divided by
                    // 10000, so 23456 gives "2万".
                    if (countNum < 1000) {
                        count += countNum;
                    } else if (countNum < 10000) {
                        count += countNum / 1000 + "千";
                    } else {
                        count += countNum / 10000 + "万";
                    }

                } else {
                    count = "评论";
                }
            }
        });
    }


    private boolean isFirstFlag = true;

    @Override
    public void onResume() {
        super.onResume();

        // putListenData restarts playback from the beginning, so it runs only on the first resume
        // and not each time the screen returns to the foreground.
        if (isFirstFlag) {
            isFirstFlag = false;
            putListenData();
            refreshCommentNum();
        }
    }

    private void checkCurrentListen() {
        ListenActicle lastItem = ListenMgr.listenActicle;
        if(lastItem != null) {
            Long id = lastItem.getId();
            if (id != null && !id.equals(news.getId())) {
                // news is set before changeListen, so on the next tick the ids already match and
                // the switch does not repeat.
                news = lastItem;
                changeListen(news);
            }
        }
    }

    @Override
    public String getStatType() {
        return "listen_browser";
    }

    @Override
    public String getStatValue() {
        // The value is the article id and title joined by a hyphen, for example "42-Title".
        return news.getId() + "-" + news.getTitle();
    }

    public static void setFinishListener(ListenFinishListener _finishListener) {
        finishListener = _finishListener;
    }

    public static void setStartListener(ListenStartListener _startListener) {
        startListener = _startListener;
    }

    public static void setPracticeListener(ListenPracticeListener _practiceListener) {
        practiceListener = _practiceListener;
    }

    public static void setReplaceListener(ListenReplaceListener _replaceListener) {
        replaceListener = _replaceListener;
    }


}
