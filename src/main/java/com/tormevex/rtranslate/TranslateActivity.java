/*
 * Shows the user's saved translations in a list and sends new text or voice input from a
 * TranslateView for translation. onCreate builds the views and the progress dialog, and the first
 * onResume loads stored entries and may send a sample word. doReply picks the input and calls
 * postBean, which queries TranslateDataMan, appends the result to the shared list, stores it and
 * calls updateTranslate. updateTranslate then uploads any recorded audio on a worker thread and
 * writes the returned file URL back through the data manager. The list field backs the adapter, so
 * every change to it is followed by notifyDataSetChanged.
 */
package com.tormevex.rtranslate;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.AudioMgr;
import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.FileUploadUtil;
import com.tormevex.base.util.FileUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.SwDialog;
import com.tormevex.base.view.SwListDialog;
import com.tormevex.etool.core.EtoolCore;
import com.tormevex.publish.util.PhotoUtils;
import com.tormevex.publish.view.TranslateView;
import com.tormevex.publish.view.ReplyListener;
import com.tormevex.publish.view.ImageSelectorActionListener;
import com.tormevex.rwordbook.WordBookDetailActivity;
import com.tormevex.stat.graph.StatGraph;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own swipe-refresh, image-selector and reply listener, so the TranslateView and the
 * SwipeRefreshLayout call straight back into this class.
 */
public class TranslateActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener, ImageSelectorActionListener, ReplyListener {
    private String comment = "";
    private String source;
    private boolean isReply;
    private int position;
    /**
     * One file serves as the camera output, the crop source and the crop target. Every photo
     * request reads and writes this same path.
     */
    private File image;
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    /**
     * Evaluates to 3 (2 + 1), which keeps it apart from the camera (1) and gallery (2) codes in
     * onActivityResult.
     */
    private static final int REQUEST_CROP = REQUEST_GALLERY + 1;
    private File mainImage = null;
    private File audio = null;
    private String followread;
    /**
     * Makes onResume load the list and run the first-use check only once for each activity
     * instance.
     */
    private boolean isFirst = true;
    private SwipeRefreshLayout mSwipeLayout;
    private String translateLine;

    TranslateAdapter adapter;
    long targetId;

    ListView commentList;
    /**
     * Backs the adapter and is only changed in place (clear, addAll, add), so the adapter keeps a
     * valid reference.
     */
    List<Translate> list = new ArrayList<>();

    protected int uploadCount = 0;

    private String speakRUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the result before any setup, so the caller gets RESULT_OK however the activity
        // later finishes.
        setResult(RESULT_OK);
        // requestFeature must come before setContentView and throws if it is called too late. The
        // empty catch lets layout setup go on either way.
        try {
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
                    Window.PROGRESS_VISIBILITY_ON);
        } catch (Exception e) {
        }
        setContentView(R.layout.rtranslate_translate_list);
        translateLine = getIntent().getStringExtra("translateLine");
        // Normalises the extra to one line. For example, "a\tb\n" becomes "a\tb " after the
        // newline replace, then "a b " after the tab replace, and "a b" after trim.
        if (!TextUtils.isEmpty(translateLine)) {
            translateLine = translateLine.replace("\n", " ");
            translateLine = translateLine.replace("\t", " ");
            translateLine = translateLine.trim();
        }

        TextView tipView = (TextView) findViewById(R.id.titleText);
        tipView.setText("翻译");

        commentList = (ListView) findViewById(R.id.commentList);
        adapter = new TranslateAdapter(this, list);
        commentList.setAdapter(adapter);
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the word book detail only when the entry's content passes isEngWord. Any
                // exception, such as a position outside the list, is swallowed.
                try {
                    Translate t = list.get(position);
                    if (t != null && TranslateDataMan.isEngWord(t.getContent())) {
                        WordBookDetailActivity.open(t.getContent(), TranslateActivity.this);
                    }
                } catch (Exception ex) {

                }
            }
        });

        commentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Returns false for a null entry so the event is not consumed. Otherwise it shows
                // the menu and returns true, even if building the menu throws.
                try {
                    final Translate t = list.get(arg2);
                    if (t == null) {
                        return false;
                    }
                    List<String> titles = new ArrayList<String>();
                    titles.add("复制输入");
                    titles.add("复制翻译结果");
                    titles.add("复制所有");
                    titles.add("删除");
                    SwListDialog listDialog = new SwListDialog(TranslateActivity.this, titles);
                    listDialog.setItemListener(new SwListDialog.ItemListener() {

                        @Override
                        public void click(int position, String text) {
                            // These indexes match the order the titles were added above: 0 copies
                            // the input, 1 the meaning, 2 both joined by a newline, and 3 deletes.
                            // Reordering the titles means updating these branches too.
                            if (position == 3) {
                                deleteTranslate(t);
                            } else if (position == 1) {
                                try {
                                    ClipboardManager cmb =
                                            (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setText(t.getMeans());
                                    ToastUtils.show("已复制到剪切板");
                                } catch (Exception ex) {

                                }

                            } else if (position == 2) {
                                try {
                                    ClipboardManager cmb =
                                            (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setText(t.getContent() + "\n" + t.getMeans());
                                    ToastUtils.show("已复制到剪切板");
                                } catch (Exception ex) {

                                }

                            } else if (position == 0) {
                                try {
                                    ClipboardManager cmb =
                                            (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setText(t.getContent());
                                    ToastUtils.show("已复制到剪切板");
                                } catch (Exception ex) {

                                }

                            }
                        }
                    });
                    listDialog.show();
                } catch (Exception ex) {

                }

                return true;
            }

        });

        View deleteView = findViewById(R.id.deletetranslate);
        deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clear-all action runs only from the dialog's OK listener, so dismissing the
                // dialog deletes nothing.
                SwDialog dd = new SwDialog(TranslateActivity.this, "删除操作", "你确定要清空所有的翻译吗?");
                dd.setOkListener(new SwDialog.DialogListener() {

                    @Override
                    public void handle() {
                        deleteAllTranslate();
                    }
                });
                dd.show();
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

        // publishView is first set here. onKeyDown and doReply dereference it, so both depend on
        // onCreate having run.
        publishView = (TranslateView) findViewById(R.id.comment_view);
        // 回复监听
        publishView.setReplyListener(this);
        // 图片选择监听
        publishView.setImageSelectorActionListener(this);
        // The image path is chosen once here, so each later photo taken overwrites the same file.
        image = new File(PhotoUtils.getImageDir(this), PhotoUtils.getImageName());
        EtoolCore.init();
        // Until this line progressDialog is null, and the loading helpers do nothing.
        progressDialog = new ProgressDialog(this);

        // A line passed in the intent is put into the input view and sent at once, as if the user
        // had pressed reply.
        if (!TextUtils.isEmpty(translateLine)) {
            publishView.setText(translateLine);
            doReply();
        }

    }

    /**
     * Both delete helpers change storage first and then reload the whole list from it, rather than
     * editing the in-memory list.
     */
    final void deleteAllTranslate() {
        TranslateDataMan.getDataMan().deleteAllTranslate();
        refreshComments();
    }

    final void deleteTranslate(Translate t) {
        TranslateDataMan.getDataMan().deleteTranslate(t);
        refreshComments();
    }

    /**
     * Created during field initialisation with the no-argument constructor, so it is bound to the
     * Looper of the thread that builds the activity.
     */
    private Handler waitHandler = new Handler();

    ProgressDialog progressDialog = null;

    /**
     * Both loading helpers post to the main thread, so they can be called from any thread. Neither
     * does anything while progressDialog is null, before onCreate creates it.
     */
    private void showLoadingView(final String text) {
        waitHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.setMessage(text);
                    progressDialog.show();
                }

            }
        });
    }

    final void dismissLoadingView() {
        waitHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }


    public void refreshComments() {
        // If listTranslate returns null, the current list is kept. The refresh spinner is still
        // stopped and the list still scrolls toward its end.
        List<Translate> result = TranslateDataMan.getDataMan().listTranslate();
        if (result != null) {
            list.clear();
            list.addAll(result);
            adapter.notifyDataSetChanged();
        }
        mSwipeLayout.setRefreshing(false);
        commentList.setSelection(list.size());
    }

    public void postComments(Translate t) {
        postBean(t);
    }

    private void postBean(final Translate t) {
        showLoadingView("正在翻译，请稍等");
        // The content is captured before the async query, so both callbacks log the text that was
        // actually sent.
        final String content = t.getContent();
        // On failure the entry is neither shown nor stored.
        TranslateDataMan.getDataMan().queryLine(content, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object w, String msg) {
                dismissLoadingView();
                ToastUtils.show("无法翻译，请检查网络");
                // A failed query records a "bad" stat event keyed by the input text. Nothing is
                // added to the list.
                StatGraph.doPageStat(TranslateActivity.this, "translate_keyword_bad", content, getStatMap());
            }

            @Override
            public void onComplete(Object w, Object arg1) {
                // A null result only shows a toast and nothing is stored.
                if (arg1 == null) {
                    dismissLoadingView();
                    ToastUtils.show("无法翻译");
                    return;
                }

                // The cast expects the listener to deliver a WordQuery. Any other type throws
                // inside this callback.
                WordQuery wq = (WordQuery) arg1;

                t.setMeans(wq.getMean());
                // The entry is shown and stored only after its meaning is set. The input box is
                // also cleared only on success, so failed text stays there to retry.
                list.add(t);
                adapter.notifyDataSetChanged();
                commentList.setSelection(130);
                publishView.clearContent();
                uploadCount = 0;
                TranslateDataMan.getDataMan().addTranslate(t);

                dismissLoadingView();
                // speakUrl here is the local audio path set in doReply, if any. updateTranslate
                // decides from its length whether to upload it.
                updateTranslate(t.getContent(), t.getMeans(), t.getSpeakUrl(), String.valueOf(t.getSpeakTime()));
                StatGraph.doPageStat(TranslateActivity.this, "translate_keyword_ok", content, getStatMap());
            }
        });
    }


    /**
     * Keeps the url in speakRUrl and plays it, only when it starts with http.
     * Local file paths are never played here.
     */
    public synchronized void playVoice(String url) {
        speakRUrl = url;
        if (!TextUtils.isEmpty(speakRUrl) && speakRUrl.startsWith("http")) {
            ToastUtils.show("正在发音");
            // Both playback callbacks are empty, so nothing in the UI changes when playback
            // succeeds or ends.
            AudioMgr.startPlayVoice(speakRUrl, new AudioMgr.SuccessListener() {

                @Override
                public void success() {


                }

                @Override
                public void playover() {

                }

            });
        }
    }

    @Override
    public void loginBack(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the media panel is visible, any key, not only back, just hides it and returns
        // false without reaching the default key handling.
        boolean ret = false;
        if (publishView.isMediaVisible()) {
            publishView.hideMedia();
            ret = false;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes do not reload. After this the list changes only through actions in this
        // activity or a swipe refresh.
        if (isFirst) {
            isFirst = false;
            refreshComments();
            firstCheck();
        }
    }

    private void firstCheck() {
        // The used flag is set before the sample word is sent, so a failed translation of "hello"
        // is not retried on a later launch.
        if (TranslateDataMan.getDataMan().isFirstUseTranslate()) {
            TranslateDataMan.getDataMan().setTranslateUsed();
            Translate t = new Translate();
            t.setContent("hello");
            t.setCreateTime(System.currentTimeMillis());
            postComments(t);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. Successful results chain camera to crop,
        // gallery to crop, and crop to handing the file to the view.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    // 裁剪照片
                    PhotoUtils.cropImage(this, image.getAbsolutePath(), image.getAbsolutePath(), REQUEST_CROP);
                    break;
                case REQUEST_GALLERY:
                    // 从图片库选择照片并裁剪
                    Uri uri = data.getData();
                    // A gallery result without a data URI starts no crop, and the view's image is
                    // left unchanged.
                    if (data.getData() != null) {
                        PhotoUtils.cropImage(this, uri, image.getAbsolutePath(), REQUEST_CROP);
                    }
                    break;
                case REQUEST_CROP:
                    publishView.setImage(image);
                    break;
            }
        }
    }

    @Override
    public void onPhotoTake() {
        // The camera writes into the shared image file, and its REQUEST_CAMERA result then starts
        // a crop of that same file.
        PhotoUtils.takePhoto(this, Uri.fromFile(image), REQUEST_CAMERA);
    }

    @Override
    public void onImageSelect() {
        PhotoUtils.pickImage(this, REQUEST_GALLERY);
    }

    @Override
    public void onImageCancel() {
        publishView.setImage(null);
    }

    @Override
    public void onDisplayStatusChanged(int status) {

    }

    @Override
    public void doReply() {
        // image and audio are read from the view on every reply. Translate text, when non-empty,
        // replaces the typed comment as the text to send.
        comment = publishView.getComment();
        mainImage = publishView.getImage();
        audio = publishView.getAudio();
        long audioDuration = publishView.getAudioLength();

        if (!TextUtils.isEmpty(publishView.getTranslateText())) {
            comment = publishView.getTranslateText();
        }

        // A send needs text or audio. With neither, it shows a toast and returns.
        if ((!TextUtils.isEmpty(comment) || audio != null)) {
            Translate t = new Translate();
            t.setContent(comment);
            t.setCreateTime(System.currentTimeMillis());

            // This is the same test as "audio is non-null and has a non-empty path". The speak URL
            // falls back to the original path when FileUtils.copy returns null.
            if ((!(audio == null || TextUtils.isEmpty(audio.getAbsolutePath())))) {
                t.setSpeakUrl(audio.getAbsolutePath());
                t.setSpeakTime(audioDuration);
                String copied = FileUtils.copy(audio.getAbsolutePath());
                if (copied != null) {
                    t.setSpeakUrl(copied);
                }
            }

            // Audio with no recognised text is not sent, which covers speech that produced no
            // transcript.
            if (audio != null && TextUtils.isEmpty(comment)) {
                ToastUtils.show("好像没有听清楚你说的话");
            } else {
                postComments(t);
            }
        } else {
            ToastUtils.show("你暂未输入任何文字或语音");
        }
    }


    final void updateTranslate(final String q, final String result, final String speakUrl, final String speakTime) {
        // The Handler is created on the calling thread, which must have a Looper. Both delayed
        // updates below run on that thread, not on the upload thread.
        final Handler sysHandler = new Handler();
        // Only a path longer than 10 characters is treated as audio to upload. A null or short
        // value, such as an empty string, takes the else branch and stores empty url and time
        // fields.
        if (speakUrl != null && speakUrl.length() > 10) {
            try {
                // The upload sends no extra form fields, only the audio file.
                final HashMap<String, String> params = new HashMap<String, String>();
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        File file = new File(speakUrl);
                        try {
                            String resultJson =
                                    FileUploadUtil
                                            .uploadSubmit("http://filesystem.example/filesystem/file.s",
                                                    params,
                                                    new File[]{file});
                            // A null or non-JSON response throws here and is caught below, so the
                            // stored entry gets no audio URL.
                            JSONObject json = new JSONObject(resultJson);
                            String code = json.optString("code");
                            if (!"200".equals(code)) {

                                uploadCount = 0;

                            } else {
                                uploadCount = 0;
                                // On code "200" the URL comes from file1, falling back to file0.
                                // Any other code leaves the stored entry without an update.
                                String jsyw = json.optString("file1");
                                if (TextUtils.isEmpty(jsyw)) {
                                    jsyw = json.optString("file0");
                                }
                                final String fileUrl = jsyw;
                                sysHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The stored record is updated by the query text q with
                                        // the uploaded URL, after a 100 ms delay on the handler's
                                        // thread.
                                        TranslateDataMan.getDataMan().updateTranslate(q, result, fileUrl, speakTime);
                                    }
                                }, 100);

                            }
                        } catch (Exception e) {
                            uploadCount = 0;
                        }
                    }

                }).start();
            } catch (Exception ex) {

            }

        } else {
            sysHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Entries without audio still get a delayed update, with empty strings for the
                    // URL and time.
                    TranslateDataMan.getDataMan().updateTranslate(q, result, "", "");
                }
            }, 100);
        }
    }

    TranslateView publishView = null;


    @Override
    public void onRefresh() {
        // The swipe gesture reloads from storage. refreshComments also turns the spinner off.
        refreshComments();
    }

}
