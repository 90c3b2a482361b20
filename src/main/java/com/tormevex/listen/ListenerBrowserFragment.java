/*
 * Shows one listening article: a WebView with the article's HTML and injected scripts, playback
 * controls bound to the shared ListenMgr player, and a word-lookup panel. Page scripts call a
 * JavaScript bridge, and each bridge method wraps the call in an EventData with a type code and
 * posts it on EventBus. onEventMainThread(EventData) then seeks, records line start times, or
 * starts a word query on the UI thread. A second handler, for String events, reads the player
 * position to move the seek bar, the remaining time and the highlighted line, using the recorded
 * line start times. The article comes from the activity intent in onCreateView, and content
 * loading and playback start on the first onResume.
 */
package com.tormevex.listen;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevex.base.AudioMgr;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.Md5Util;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.comment.CommentDataMan;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.Note;
import com.tormevex.rtranslate.WordQuery;
import com.tormevex.rwordbook.WordBook;
import com.tormevex.rwordbook.WordBookDataMan;
import com.tormevex.rwordbook.WordBookSQLDataMan;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class ListenerBrowserFragment extends Fragment {

    ImageView queryIcon;
    View wordCatchBar;
    private View moreBtn;
    private TextView wordText;
    private TextView wordMeanText;
    private TextView wordSpellText;
    private ImageView readBtn;
    private ImageView favorWordBtn;
    private WordQuery mWordQuery;
    public static boolean isLocal = false;
    View rotataBarPanel;
    private ImageView pauseImage;
    ImageView playBtn;
    ImageView playImage;
    TextView waitLabel;
    WebView mWebView;
    private View playNextBtn;
    private View playPrevBtn;
    private SeekBar playSeekBar;
    private TextView leftTime;
    /**
     * Pronunciation URL of the word shown in the panel. showWordQuery sets it, and playVoice plays
     * it only when it starts with "http".
     */
    String speakRUrl;
    /**
     * The word from the latest query() call. showWordQuery compares against it to drop lookup
     * results that arrive for an earlier word.
     */
    private WordQuery queryingWord;
    private View playContainer;
    private ImageView bgImg;
    private TextView playTitle;
    View bgCatchPanel;
    /**
     * Article being shown, read from the intent extra "la" and replaced by changeListen.
     * checkPlayModel, putListenData and refreshCacheProgress dereference it directly, so it must
     * be set before they run.
     */
    ListenActicle news;
    private static FinishListener finishListener;

    /**
     * Static handle to the fragment whose view exists. It is set at the end of onCreateView and
     * cleared in onDestroyView.
     */
    public static ListenerBrowserFragment listenBrowserFragment;

    public static void setFinishListener(FinishListener finishListener) {
        ListenerBrowserFragment.finishListener = finishListener;
    }

    public interface FinishListener {
        public void finish(Context context);
    }

    Animation operatingAnim;
    ImageView catchSwitchBtn;

    /**
     * The guards make repeated calls harmless: the dialog is not re-shown while it is visible, and
     * nothing happens before the dialog is created.
     */
    private void showLoadingView(String msg) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

    private void dismissLoadingView() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * No-content mode, used when the article has too little text to read along: the WebView
     * container is hidden and the rotating cover image is shown instead.
     */
    public void enableNoContentPlay() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.listen_testbig);
        bgImg.setImageBitmap(bitmap);
        rotataBarPanel.setVisibility(View.VISIBLE);
        if (news != null && !TextUtils.isEmpty(news.getImgUrl())) {
            ImageManager.bindCircleImage(playImage, news.getImgUrl(), DensityUtil.dip2px(getActivity(), 120));
        }
        playContainer.setVisibility(View.GONE);
        playAnimate();
        playTitle.setText("正在播放:" + news.getTitle());
    }

    public void clearNoContentPlay() {
        bgImg.setVisibility(View.GONE);
        rotataBarPanel.setVisibility(View.GONE);
        if (news != null && !TextUtils.isEmpty(news.getImgUrl())) {
            ImageManager.bindCircleImage(playImage, news.getImgUrl(), DensityUtil.dip2px(getActivity(), 120));
        }
        // Stops any rotation started by playAnimate or startPlay.
        if (operatingAnim != null) {
            playImage.clearAnimation();
        }
        playContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Clearing first makes the rotation restart from its beginning instead of stacking on a
     * running animation.
     */
    public void playAnimate() {
        if (operatingAnim != null) {
            playImage.clearAnimation();
            playImage.startAnimation(operatingAnim);
            rotataBarPanel.setVisibility(View.VISIBLE);
        } else {
            if (operatingAnim != null) {
                playImage.clearAnimation();
            }
        }
    }

    /**
     * Content that is empty or shorter than 50 characters counts as no text. For example, 30
     * characters selects enableNoContentPlay, and 200 selects clearNoContentPlay.
     */
    private void checkPlayModel() {
        if (TextUtils.isEmpty(news.getContent()) || news.getContent().length() < 50) {
            enableNoContentPlay();
        } else {
            clearNoContentPlay();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = inflater.inflate(R.layout.listenerbrowserfragment, container, false);
        bgImg = (ImageView) root.findViewById(R.id.bgImg);
        rotataBarPanel = (View) root.findViewById(R.id.rotataBarPanel);
        playImage = (ImageView) root.findViewById(R.id.playImage);
        operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rlisten_play_rotate);
        // A linear interpolator keeps the cover rotating at a constant speed, with no ease-in or
        // ease-out on each turn.
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        // Must happen before checkPlayModel below, which reads the article's content and title.
        news = (ListenActicle) getActivity().getIntent().getSerializableExtra("la");
        playContainer = root.findViewById(R.id.playContainer);
        queryIcon = (ImageView) root.findViewById(R.id.queryIcon);
        moreBtn = root.findViewById(R.id.moreBtn);
        playTitle = (TextView) root.findViewById(R.id.playTitle);
        bgCatchPanel = root.findViewById(R.id.catchtips_Panel);
        favorWordBtn = (ImageView) root.findViewById(R.id.favorWordBtn);
        waitLabel = (TextView) root.findViewById(R.id.waitLabel);
        wordCatchBar = root.findViewById(R.id.wordCatchBar);
        wordText = (TextView) root.findViewById(R.id.word);
        wordMeanText = (TextView) root.findViewById(R.id.wordMeans);
        wordSpellText = (TextView) root.findViewById(R.id.wordSpell);
        readBtn = (ImageView) root.findViewById(R.id.readBtn);
        readBtn.setBackgroundResource(R.drawable.listen_readbtn);
        mWebView = (WebView) root.findViewById(R.id.webview);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(true);
        WebSettings ws = mWebView.getSettings();
        readBrowserApi = new ReadBrowserApi();
        // JavaScript has to be on for the injected scripts. The bridge is exposed under the global
        // name "readBrowserApi", and WebView calls its methods on its own bridge thread, not the
        // UI thread.
        ws.setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(readBrowserApi, "readBrowserApi");
        // Pairs with the unregister call in onDestroyView. Without it, the bus would keep
        // delivering events to a fragment whose views are gone.
        EventBus.getDefault().register(this);
        playBtn = (ImageView) root.findViewById(R.id.playBtn);
        playNextBtn = root.findViewById(R.id.playNextBtn);
        playPrevBtn = root.findViewById(R.id.playPrevBtn);
        leftTime = (TextView) root.findViewById(R.id.leftTime);
        ws.setSupportZoom(false);
        ws.setBuiltInZoomControls(false);
        ws.setUseWideViewPort(false);
        bgCatchPanel.setOnClickListener(new ListenerBrowserFragment$1(this));
        readBtn.setOnClickListener(new ListenerBrowserFragment$2(this));

        wordSpellText.setOnClickListener(new ListenerBrowserFragment$3(this));
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.setWebViewClient(new ListenerBrowserFragment$4(this));
        // Placed after bgImg, rotataBarPanel, playContainer and playTitle are bound, because both
        // play modes touch those views.
        checkPlayModel();
        catchSwitchBtn = (ImageView) root.findViewById(R.id.catchSwitchBtn);
        // CATCH_WORD defaults to true, so the closed icon shows only when the setting is
        // explicitly off. The same setting gates word taps in type-2 events.
        if (!SuperDataMan.getPref(SuperDataMan.CATCH_WORD, true))
            catchSwitchBtn.setImageResource(R.drawable.listen_closeword);
        catchSwitchBtn.setOnClickListener(new ListenerBrowserFragment$5(this));
        playSeekBar = (SeekBar) root.findViewById(R.id.playSeekBar);
        playSeekBar.setOnSeekBarChangeListener(new ListenerBrowserFragment$6(this));
        mWebView.getSettings().setAppCacheEnabled(true);
        enableCookies();
        playBtn.setOnClickListener(new ListenerBrowserFragment$7(this));
        playPrevBtn.setOnClickListener(new ListenerBrowserFragment$8(this));
        playNextBtn.setOnClickListener(new ListenerBrowserFragment$9(this));

        root.findViewById(R.id.listBtn).setOnClickListener(new ListenerBrowserFragment$10(this));

        final ImageView playModelBtn = (ImageView) root.findViewById(R.id.playModelBtn);

        playModelBtn.setOnClickListener(new ListenerBrowserFragment$11(this, playModelBtn));

        // Picks the icon for the saved play model. An unrecognised value leaves whatever icon the
        // layout set.
        int playModel = ListenDataMan.getListenDataMan().getPlayModel();
        if (ListenPlayModel.MODEL_SINGLE_CIRCLE == playModel) {
            playModelBtn.setImageResource(R.drawable.listen_play_single_circle_white);
        } else if (ListenPlayModel.MODEL_TABLE_CIRCLE == playModel) {
            playModelBtn.setImageResource(R.drawable.listen_liebiao_xunhuan_white);
        } else if (ListenPlayModel.MODEL_RANDOM_CIRCLE == playModel) {
            playModelBtn.setImageResource(R.drawable.listen_suiji_white);
        }

        // The dialog must exist before showLoadingView; otherwise its null guard would skip
        // showing it without any error.
        progressDialog = new ProgressDialog(getActivity());
        showLoadingView("正在加载,请稍等");

        timer = new Timer();
        // The task first runs at once and then every 1000 ms on the timer's own thread, until
        // onDestroyView cancels it.
        timer.schedule(new ListenerBrowserFragment$12(this), 0, 1000);

        refreshCatchBtn();

        listenBrowserFragment = this;
        return root;
    }

    /**
     * The null check lets this be called before the view is built.
     */
    public void refreshCatchBtn() {
        if (null != catchSwitchBtn) {
            if (ListenDataMan.getListenDataMan().isCatchSwitch()) {
                catchSwitchBtn.setVisibility(View.VISIBLE);
            } else {
                catchSwitchBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A non-null catchSwitchBtn is used as the sign that the view and WebView exist. Show or hide
     * is taken from the saved Chinese switch.
     */
    public void refreshChineseSwitch() {
        if (null != catchSwitchBtn) {
            if (ListenDataMan.getListenDataMan().isChineseSwitch()) {
                openChinese();
            } else {
                closeChinese();
            }
        }
    }

    /**
     * Plays speakRUrl, the URL stored by showWordQuery. Nothing happens when that URL is empty or
     * does not start with "http".
     */
    public synchronized void playVoice(String url) {
        if (!TextUtils.isEmpty(speakRUrl) && speakRUrl.startsWith("http")) {
            ToastUtils.show("正在发音");
            AudioMgr.startPlayVoice(speakRUrl, new ListenerBrowserFragment$13(this));
        }
    }

    /**
     * Makes onResume load the content and start playback only once per fragment instance.
     */
    private boolean isFirstFlag = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This callback can arrive before onCreateView, when playBtn is still null. pausePlay
        // touches playBtn, so the check keeps it from running too early.
        if (!isVisibleToUser && playBtn != null) {
            pausePlay();
        }

        if (isVisibleToUser && null != playBtn) {
            refreshCatchBtn();
        }
    }

    /**
     * 支持查词
     */
    public void showWordQuery(WordQuery wordQuery) {
        // A result is accepted when no query is pending or it matches the pending word, ignoring
        // case. For example, while querying "Apple", a result for "apple" is shown and one for
        // "pear" is ignored.
        if (wordQuery == null) return;
        if (queryingWord == null || queryingWord.getWord() == null || queryingWord.getWord().equalsIgnoreCase(wordQuery.getWord())) {
            mWordQuery = wordQuery;
            if (!TextUtils.isEmpty(wordQuery.getMean())) {
                wordMeanText.setText(wordQuery.getMean());
                String trSpell = wordQuery.getSpell();
                wordText.setText(trSpell + " " + wordQuery.getMean());
            }
            // When the word is non-empty it overwrites the spelling-and-meaning text set just
            // above. For a result with word "run", wordText ends up as just "run".
            if (!TextUtils.isEmpty(wordQuery.getWord())) {
                wordText.setText(wordQuery.getWord());
            }
            // The spelling line and the read button are shown or hidden together, depending on
            // whether toSpellStr gives any text.
            if (!TextUtils.isEmpty(wordQuery.toSpellStr())) {
                wordSpellText.setText(wordQuery.toSpellStr());
                wordSpellText.setVisibility(View.VISIBLE);
                readBtn.setVisibility(View.VISIBLE);
            } else {
                wordSpellText.setVisibility(View.GONE);
                readBtn.setVisibility(View.GONE);
            }

            bgCatchPanel.setVisibility(View.VISIBLE);
            // The favourite and more listeners are rebuilt on every result, so they act on the
            // word now shown, not an earlier one.
            favorWordBtn.setOnClickListener(new ListenerBrowserFragment$14(this, wordQuery));
            moreBtn.setOnClickListener(new ListenerBrowserFragment$15(this, wordQuery));
            refreshDialogPosition();
            speakRUrl = wordQuery.getSpeakResourceUrl();
            favorWordBtn.setVisibility(View.VISIBLE);
            refreshWordBarStatus(wordQuery.getWord());
            readBtn.setBackgroundResource(R.drawable.listen_readbtn);
        }
    }

    public void refreshDialogPosition() {
        wordCatchBar.setVisibility(View.VISIBLE);
        wordCatchBar.getViewTreeObserver().addOnGlobalLayoutListener(new ListenerBrowserFragment$16(this));
    }

    /**
     * Shows the add icon when the word is not in the word book and the delete icon when it is.
     * toggleWordBarStatus keeps the same mapping after it changes the book.
     */
    public void refreshWordBarStatus(String word) {
        if (!WordBookSQLDataMan.getDbDataManager().isExistWordBook(word)) {
            favorWordBtn.setBackgroundResource(R.drawable.listen_ic_quick_query_add_pressed);
        } else {
            favorWordBtn.setBackgroundResource(R.drawable.listen_ic_quick_query_del_pressed);
        }
    }

    /**
     * Flips the word's word-book membership. A new entry stores the current article's id together
     * with the meaning, both spellings and the pronunciation URL from the query.
     */
    public void toggleWordBarStatus(String word, WordQuery wordQuery) {
        if (WordBookSQLDataMan.getDbDataManager().isExistWordBook(word)) {
            WordBookSQLDataMan.getDbDataManager().deleteWordBook(word);
            favorWordBtn.setBackgroundResource(R.drawable.listen_ic_quick_query_add_pressed);
        } else {
            WordBook wordBook = new WordBook();
            wordBook.setWord(word);
            wordBook.setNewsId(news.getId());
            wordBook.setMeans(wordQuery.getMean());
            wordBook.setSpell(wordQuery.getSpell());
            wordBook.setSpellUS(wordQuery.getUsSpell());
            wordBook.setSpeakResourceUrl(wordQuery.getSpeakResourceUrl());
            WordBookSQLDataMan.getDbDataManager().saveWordbook(wordBook);
            favorWordBtn.setBackgroundResource(R.drawable.listen_ic_quick_query_del_pressed);
        }
    }

    int model = 1;
    /**
     * Last tapped position as strings, defaulting to "0". Both query() and type-2 events overwrite
     * it.
     */
    String x = "0";
    String y = "0";

    /**
     * Records the pending word for showWordQuery's stale check, shows the panel and clears the old
     * meaning before the asynchronous lookup. wordQuery must not be null.
     */
    public void query(WordQuery wordQuery) {
        queryingWord = wordQuery;
        x = wordQuery.getX();
        y = wordQuery.getY();
        bgCatchPanel.setVisibility(View.VISIBLE);
        waitLabel.setVisibility(View.GONE);
        waitLabel.setText("正在查询，请等待...");
        wordMeanText.setText("");
        SpeakDataMan.getSpeakDataMan().query(wordQuery.getWord(), new ListenerBrowserFragment$17(this));
    }

    /**
     * Works directly on the static ListenMgr.mp player and stops the cover rotation.
     */
    public void pausePlay() {
        ListenMgr.mp.pause();
        playBtn.setImageResource(R.drawable.listen_play);
        if (operatingAnim != null) {
            playImage.clearAnimation();
        }
    }

    /**
     * Starts the shared player and restarts the cover rotation from its first frame.
     */
    public void startPlay() {
        ListenMgr.mp.start();
        playBtn.setImageResource(R.drawable.listen_bofang);
        if (operatingAnim != null) {
            playImage.clearAnimation();
            playImage.startAnimation(operatingAnim);
            rotataBarPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires the host activity to be a ListenerBrowserTabActivity; any other host makes the cast
     * throw ClassCastException.
     */
    public void changeListen(ListenActicle news) {
        ToastUtils.show("正在加载");
        this.news = news;
        ((ListenerBrowserTabActivity) getActivity()).changeListen(this.news);
    }

    //当前播放的listen对象
    public void putListenData() {
        // Null content is replaced with "" and nothing is loaded into the WebView in that case.
        // Playback below starts either way.
        if (news.getContent() == null) {
            news.setContent("");
        } else {
            mWebView.loadData(news.getContent(), "text/html;charset=UTF-8", "UTF-8");
        }
        ListenMgr.startPlay(getActivity(), news);
    }

    /**
     * Reads each asset script into a string and runs it through a javascript: URL, jQuery first
     * and then initial.js. The order matters because later scripts, closeChinese and openChinese
     * use $. A failure shows a toast and moves on to the next script.
     */
    public void loadBasic(WebView view) {
        try {
            InputStream inStream = view.getContext().getAssets().open("scripts/jquery-1.4.4.min.js");
            byte[] buffer = new byte[inStream.available()];
            inStream.read(buffer);
            inStream.close();
            String wbcode = new String(buffer, "utf-8");
            view.loadUrl("javascript:" + wbcode);
        } catch (Exception e) {
            Toast.makeText(view.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        try {
            InputStream inStream = view.getContext().getAssets().open("scripts/initial.js");
            byte[] buffer = new byte[inStream.available()];
            inStream.read(buffer);
            inStream.close();
            String wbcode = new String(buffer, "utf-8");
            view.loadUrl("javascript:" + wbcode);
        } catch (Exception e) {
            Toast.makeText(view.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Order: base scripts, catch-word script, then play script. loadCatchWord also injects the
     * base scripts itself, so it works when called on its own.
     */
    public void loadInitial(WebView view) {
        loadBasic(view);
        loadCatchWord(view);
        loadPlay(view);
    }

    public void loadPlay(WebView view) {
        try {
            InputStream inStream = view.getContext().getAssets().open("scripts/play.js");
            byte[] buffer = new byte[inStream.available()];
            inStream.read(buffer);
            inStream.close();
            String wbcode = new String(buffer, "utf-8");
            view.loadUrl("javascript:" + wbcode);
        } catch (Exception e) {
            Toast.makeText(view.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void closeChinese() {
        // Hides elements with class "china" and "chinese" elements. The trailing "void 0" makes
        // the javascript: URL evaluate to undefined, so the WebView keeps the page instead of
        // replacing it with the result.
        mWebView.loadUrl("javascript:$(\".china,chinese\").hide(); void 0");
    }

    public void openChinese() {
        mWebView.loadUrl("javascript:$(\".china,chinese\").show(); void 0");
    }

    /**
     * Injects the base scripts first, because catchword.js runs on top of them.
     */
    public void loadCatchWord(WebView view) {
        loadBasic(view);
        try {
            InputStream inStream = view.getContext().getAssets().open("scripts/catchword.js");
            byte[] buffer = new byte[inStream.available()];
            inStream.read(buffer);
            inStream.close();
            String wbcode = new String(buffer, "utf-8");
            view.loadUrl("javascript:" + wbcode);
        } catch (Exception e) {
            Toast.makeText(view.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        try {
            // SETTING_PLAY_CLOSE defaults to true. Only when it is set false does this pause
            // playback and save the position under "CurrentPosition". Exceptions are swallowed so
            // teardown still reaches the timer cancel.
            if (!SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_CLOSE, true)) {
                if (ListenMgr.mp != null) {
                    ListenMgr.pausePlay(getActivity());
                    SuperDataMan.savePref("CurrentPosition", ListenMgr.mp.getCurrentPosition());
                }
            }
        } catch (Exception e) {
        }
        // Stops the timer so its ticks end, and drops the static handle so nothing reaches this
        // destroyed fragment through it.
        timer.cancel();
        listenBrowserFragment = null;
    }

    /**
     * Bridge message. Type 0 means seek (data = time). Type 1 adds a line (data = id, data2 =
     * start time). Type 2 is a word tap (data = word, data2 = "x,y"). Type 10 is a note (data =
     * text, data2 = id). Type 11 asks for note info (data = line ids).
     */
    class EventData {
        String data;
        String data2;
        int type;
    }

    /**
     * An empty argument only shows a toast. Otherwise newlines and tabs become spaces, the text is
     * trimmed, and a Note is filled that targets the current article with type "audio".
     */
    public void showNote(String text) {
        if (TextUtils.isEmpty(text)) {
            ToastUtils.show("该笔记不支持点评");
        } else {
            text = text.replace("\n", " ");
            text = text.replace("\t", " ");
            text = text.trim();
            Note note = new Note();
            note.setContent(text);
            note.setTargetId(String.valueOf(news.getId()));
            note.setTargetType("audio");
            note.setTargetTitle(news.getTitle());
        }
    }

    private ReadBrowserApi readBrowserApi;
    private Timer timer;
    /**
     * Parallel lists: index i in both refers to the same line, because type-1 events append to
     * both together. getPlayLine needs the lines added in ascending start order.
     */
    private List<Integer> lineStartTimes = new ArrayList<Integer>();
    private List<String> lineStartTimesIds = new ArrayList<String>();
    private ProgressDialog progressDialog = null;

    /**
     * EventBus calls methods named onEventMainThread on the UI thread, so the bridge's posts can
     * safely touch views here.
     */
    public void onEventMainThread(final EventData data) {
        try {
            if (data.type == 10) {
                showNote(data.data2);
                return;
            }
            if (data.type == 11) {
                showNoteInfo(data.data);
                return;
            }

            if (data.type == 0) {
                // The time string is turned into a second count, and the player jumps to that
                // second.
                int second = TimeUtil.getHourSeconds(data.data);
                ListenMgr.playToSeconds(getActivity(), second);
            } else if (data.type == 1) {
                int time = TimeUtil.getHourSeconds(data.data2);
                lineStartTimes.add(time);
                lineStartTimesIds.add(data.data);
            } else if (data.type == 2) {
                // Word taps are ignored when no position came with them or when word catching is
                // switched off.
                if (TextUtils.isEmpty(data.data2) || !SuperDataMan.getPref(SuperDataMan.CATCH_WORD, true)) {
                    return;
                }
                // For example, "120,340" splits into x "120" and y "340". A value with no comma
                // gives one part and is dropped.
                String[] darray = data.data2.split(",");
                if (darray.length < 2) {
                    return;
                }

                x = darray[0];
                y = darray[1];
                WordQuery wordQuery = new WordQuery();
                wordQuery.setWord(data.data);
                wordQuery.setX(x);
                wordQuery.setY(y);
                query(wordQuery);
            }
        } catch (Exception e) {
        }
        // Reached after type 0 and type 1, after a completed type-2 query and after a caught
        // exception. The early returns above skip it.
        dismissLoadingView();
    }

    /**
     * Each method runs on WebView's bridge thread, so it only packs its arguments into an
     * EventData and posts it. The UI work then happens in onEventMainThread.
     */
    @SuppressLint("JavascriptInterface")
    class ReadBrowserApi {
        public ReadBrowserApi() {
        }

        @JavascriptInterface
        public void addLine(String id, String startTime) {
            EventData data = new EventData();
            data.type = 1;
            data.data = id;
            data.data2 = startTime;
            EventBus.getDefault().post(data);
        }

        /**
         * Only the second argument is forwarded; the line id is not put into the event.
         */
        @JavascriptInterface
        public void play(String id, String second) {
            EventData data = new EventData();
            data.type = 0;
            data.data = second;
            EventBus.getDefault().post(data);
        }

        /**
         * Joins the coordinates as "x,y", which the type-2 branch splits back apart.
         */
        @JavascriptInterface
        public void showTranslate(String word, String x, String y) {
            EventData data = new EventData();
            data.type = 2;
            data.data = word;
            data.data2 = x + "," + y;
            EventBus.getDefault().post(data);
        }

        @JavascriptInterface
        public void showNote(String text, String id) {
            EventData data = new EventData();
            data.type = 10;
            data.data = text;
            data.data2 = id;
            EventBus.getDefault().post(data);
        }


        @JavascriptInterface
        public void showNoteInfo(String lineId) {
            EventData data = new EventData();
            data.type = 11;
            data.data = lineId;
            EventBus.getDefault().post(data);
        }

        /**
         * A null argument returns "". Otherwise the text is normalised the same way as showNote
         * before hashing, for example "a\tb\n" becomes "a b", and the hash is returned in lower
         * case.
         */
        @JavascriptInterface
        public String md5(String md5) {
            if (md5 == null) return "";
            md5 = md5.replace("\n", " ");
            md5 = md5.replace("\t", " ");
            md5 = md5.trim();
            return Md5Util.MD5(md5).toLowerCase();
        }

        @JavascriptInterface
        public String chineseOpen() {
            if (ListenDataMan.getListenDataMan().isChineseSwitch()) {
                return "open";
            } else {
                return "close";
            }
        }


        @JavascriptInterface
        public void hideTranslate() {
            // Posts the boxed Integer 8 rather than an EventData, so it goes to Integer
            // subscribers, not to onEventMainThread(EventData).
            EventBus.getDefault().post(8);
        }
    }

    /**
     * Strips one trailing comma before the lookup, so "12,13," becomes "12,13". Empty or null ids
     * are ignored.
     */
    public void showNoteInfo(String lineId2) {
        if (!TextUtils.isEmpty(lineId2)) {
            if (lineId2.endsWith(",")) {
                lineId2 = lineId2.substring(0, lineId2.length() - 1);
            }
            CommentDataMan.getCommentDataMan().listCommentStatByTargetId(lineId2, new ListenerBrowserFragment$18(this));
        }
    }

    /**
     * Only applies to streamed audio. When the mp3 exists locally, the secondary progress is not
     * touched. The 400 scale matches the main progress set on each tick.
     */
    public void refreshCacheProgress() {
        boolean localExists = FileDownload.isExistFile(news.getMp3path());
        if (!localExists) {
            int progress = ListenMgr.getPlayCacheProgress(400);
            Log.w("ttttttttt", "==================" + progress);
            playSeekBar.setSecondaryProgress(progress);
        }
    }

    private String lastLineId;

    /**
     * Returns the id of the line whose start time is at or before seconds and whose next line
     * starts after it. Example: starts [0, 12, 30] give line 0 for 5 and line 1 for 12. The last
     * line runs to the end of the audio, and no lines always gives null.
     */
    public String getPlayLine(int seconds) {
        for (int i = 0; i < lineStartTimes.size(); i++) {
            int st = lineStartTimes.get(i);
            int et = i + 1 < lineStartTimes.size() ? lineStartTimes.get(i + 1) : Integer.MAX_VALUE;
            if (seconds >= st && seconds < et) {
                return lineStartTimesIds.get(i);
            }
        }
        return null;
    }

    /**
     * Driven by the event bus, presumably once a second by the timer task. It highlights the
     * current line only when the id object changes, and it updates the seek bar on a 0..400 scale
     * plus the remaining time. Does nothing while paused, so the paused position stays shown.
     */
    public void onEventMainThread(String s) {
        try {
            if (!ListenMgr.isPlaying()) return;
            int seconds = ListenMgr.getPlayPosition();
            String lineId = getPlayLine(seconds);
            if (lineId != null) {
                if (lastLineId != lineId) {
                    lastLineId = lineId;
                    // The line id is placed inside single quotes in a JavaScript call that
                    // highlights that line in the page.
                    mWebView.loadUrl("javascript:window.playController.selectLine('" + lineId + "');");
                }
            }
            playSeekBar.setProgress(ListenMgr.getPlayProgress(400));
            leftTime.setText(ListenMgr.getLeftSeconds());
            refreshCacheProgress();
        } catch (Exception e) {
        }
        // Runs in its own try, so a failure above does not skip it. It hides the loading dialog
        // once the player position is past 1 and progress is still below the 400 end mark.
        try {
            if (ListenMgr.getPlayProgress(400) < 400) {
                if (ListenMgr.mp.getCurrentPosition() > 1) {
                    dismissLoadingView();
                }
            }
        } catch (Exception e) {
        }
    }

    public void enableCookies() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the word-book pronunciation player so a word sound does not keep playing while the
        // fragment is paused.
        WordBookDataMan.getWordBookDataMan().getMediaPlayer().stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume loads the content and starts playback; later resumes leave the
        // player as it is.
        if (isFirstFlag) {
            isFirstFlag = false;
            putListenData();
        }
    }
}
