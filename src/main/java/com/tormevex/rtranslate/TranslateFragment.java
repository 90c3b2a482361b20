/*
 * Shows a scrolling history of translations and lets the user send new text or recorded speech for
 * translation through the TranslateView input panel. History is read from TranslateDataMan into
 * the shared list behind the adapter, while swipe, delete and the first onResume reload it. A
 * reply becomes a Translate that postBean sends to TranslateDataMan.queryLine; on success the
 * record is shown and stored, then updateTranslate uploads any local audio file on a background
 * thread and writes the returned file name back into the store. Camera and gallery picks go
 * through a crop step into one image file created in onCreateView.
 */
package com.tormevex.rtranslate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tormevex.base.AudioMgr;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.FileUploadUtil;
import com.tormevex.base.util.FileUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.SwDialog;
import com.tormevex.base.view.SwListDialog;
import com.tormevex.etool.core.EtoolCore;
import com.tormevex.publish.util.PhotoUtils;
import com.tormevex.publish.view.ImageSelectorActionListener;
import com.tormevex.publish.view.ReplyListener;
import com.tormevex.publish.view.TranslateView;
import com.tormevex.rwordbook.WordBookDetailActivity;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own swipe-refresh, image-selector and reply listener; onCreateView registers it with
 * the swipe layout and the input panel.
 */
public class TranslateFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ImageSelectorActionListener, ReplyListener {
    /**
     * Request codes told apart in onActivityResult: camera and gallery results both lead to a crop
     * request, and only the crop result reaches the input panel.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_CROP = 3;

    private int position;
    private String comment = "";
    private File mainImage = null;
    private File audio = null;

    /**
     * Adapter and list share one instance, so code edits list in place (clear/addAll, add) and
     * then notifies the adapter instead of replacing it.
     */
    TranslateAdapter adapter;
    /**
     * Makes the first onResume of each instance load history and run the first-use check, while
     * later resumes do neither.
     */
    private boolean isFirst = true;

    /**
     * Set at the end of onCreateView and cleared in onDestroyView, so it is null whenever this
     * fragment has no view.
     */
    public static TranslateFragment translateFragment;

    List<Translate> list = new ArrayList<Translate>();

    /**
     * Set to 0 after a translation is stored and on every exit of the upload thread.
     */
    protected int uploadCount = 0;
    TranslateView publishView = null;
    ProgressDialog progressDialog = null;

    /**
     * Created with the fragment; show and dismiss requests are posted here so they run on this
     * handler's thread in the order they were made.
     */
    private Handler waitHandler = new Handler();

    ListView commentList;

    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Read only in onCreateView, so it must be set before the view is created to make the title
     * bar visible.
     */
    public static boolean isShowHead = false;

    long targetId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = inflater.inflate(R.layout.rtranslate_translate_fragment, container, false);

        commentList = (ListView) v.findViewById(R.id.commentList);
        // Inflated against the list for layout params without attaching; once added as a header it
        // occupies row 0, shifting every item one position down.
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.rtranslate_translate_head, commentList, false);
        commentList.addHeaderView(headerView);

        adapter = new TranslateAdapter(getActivity(), list);
        commentList.setAdapter(adapter);
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int arg2, long arg3) {
                Translate tr = null;
                try {
                    // Row 0 is the header: arg2 - 1 gives -1, list.get throws, the catch leaves tr
                    // null, and tapping the header does nothing.
                    tr = list.get(arg2 - 1);
                } catch (Exception e) {

                }

                if (tr != null) {
                    // Only entries that TranslateDataMan.isEngWord accepts open the word-book
                    // detail screen; other taps are ignored.
                    if (TranslateDataMan.isEngWord(tr.getContent())) {

                        WordBookDetailActivity.open(tr.getContent(), getActivity());

                    }
                }
            }
        });
        commentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Same header offset as the click handler; a long press on the header throws,
                    // is caught below, and returns false so the event is not consumed.
                    final Translate c = list.get(i - 1);
                    if (c == null)
                        return false;
                    // Menu order fixes the indexes checked in click: 0 copies the input, 1 the
                    // translation, 2 both joined by a newline, 3 deletes the entry.
                    List<String> list = new ArrayList<>();
                    list.add("复制输入");
                    list.add("复制翻译结果");
                    list.add("复制所有");
                    list.add("删除");

                    SwListDialog sld = new SwListDialog(getActivity(), list);
                    sld.setItemListener(new SwListDialog.ItemListener() {
                        @Override
                        public void click(int i, String s) {
                            if (i == 3) {
                                deleteTranslate(c);
                            } else if (i == 1) {
                                //复制
                                try {
                                    // Any exception while copying is swallowed, and then no toast
                                    // appears.
                                    ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                                    cmb.setText(c.getMeans());
                                    ToastUtils.show("已复制到剪切板");
                                } catch (Exception e) {

                                }
                            } else if (i == 2) {
                                //复制
                                try {
                                    ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                                    cmb.setText(c.getContent() + "\n" + c.getMeans());
                                    ToastUtils.show("已复制到剪切板");
                                } catch (Exception e) {

                                }
                            } else if (i == 0) {
                                //复制
                                try {
                                    ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                                    cmb.setText(c.getContent());
                                    ToastUtils.show("已复制到剪切板");
                                } catch (Exception e) {

                                }
                            }
                        }
                    });
                    sld.show();
                    // Returning true consumes the long press, so the item click listener is not
                    // also fired for it.
                    return true;
                } catch (Exception e) {

                }
                return false;
            }
        });
        mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

        publishView = (TranslateView) v.findViewById(R.id.comment_view);
        publishView.setReplyListener(this);
        publishView.setImageSelectorActionListener(this);

        // One file per view creation, used as the camera output, the crop source and the crop
        // target, so every photo request reads and writes this same path.
        image = new File(PhotoUtils.getImageDir(getActivity()), PhotoUtils
                .getImageName());

        if (isShowHead) {
            v.findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
        }

        v.findViewById(R.id.deletetranslate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SwDialog sd = new SwDialog(getActivity(), "删除操作", "你确定要清空所有的翻译吗?");
                sd.setOkListener(new SwDialog.DialogListener() {
                    @Override
                    public void handle() {
                        deleteAllTranslate();
                    }
                });
                sd.show();
            }
        });

        EtoolCore.init();
        progressDialog = new ProgressDialog(getActivity());

        // Assigned after all views and listeners are set up, so holders of the static reference
        // never see a half-built fragment.
        translateFragment = this;

        return v;
    }


    /**
     * Both delete paths change the store first and then reload the whole list from it rather than
     * editing list directly.
     */
    final void deleteAllTranslate() {
        TranslateDataMan.getDataMan().deleteAllTranslate();
        refreshComments();
    }

    final void deleteTranslate(Translate c) {
        TranslateDataMan.getDataMan().deleteTranslate(c);
        refreshComments();
    }

    /**
     * Skips the call while the dialog is already showing, so a second message posted meanwhile is
     * dropped.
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

    /**
     * Copies stored records into the shared list in place; a null result from the store keeps the
     * current rows.
     */
    public void refreshComments() {
        List<Translate> list = TranslateDataMan.getDataMan().listTranslate();
        if (list != null) {
            this.list.clear();
            this.list.addAll(list);
            adapter.notifyDataSetChanged();
        }
        // Stopped unconditionally because this method also serves as the swipe handler and the
        // spinner would otherwise keep turning.
        mSwipeLayout.setRefreshing(false);

        // With the header at row 0, list.size() is the position of the last item: three records
        // sit at rows 1 to 3, so setSelection(3) scrolls to the newest one.
        commentList.setSelection(list.size());
        publishView.hideMedia();
    }

    public void postComments(Translate c) {

        postBean(c);

    }

    /**
     * Only a non-null WordQuery counts as success; then the meaning is copied into c, which is
     * shown, persisted with addTranslate and handed to updateTranslate for any audio upload.
     */
    private void postBean(final Translate c) {
        showLoadingView("正在翻译，请稍等");

        TranslateDataMan.getDataMan().queryLine(c.getContent(), new HttpModuleHandleListener() {
            @Override
            public void onFail(Object o, String s) {
                dismissLoadingView();
                ToastUtils.show("无法翻译，请检查网络");
            }

            @Override
            public void onComplete(Object o, Object o2) {
                // A null result is treated like a failure: c is neither shown nor stored.
                if (o2 == null) {
                    dismissLoadingView();
                    ToastUtils.show("无法翻译");
                } else {
                    WordQuery wordQuery = (WordQuery) o2;
                    c.setMeans(wordQuery.getMean());
                    // Appended to the in-memory list directly instead of reloading from the store,
                    // which is written a few lines later.
                    list.add(c);
                    adapter.notifyDataSetChanged();
                    commentList.setSelection(130);
                    publishView.clearContent();
                    uploadCount = 0;
                    TranslateDataMan.getDataMan().addTranslate(c);
                    dismissLoadingView();
                    // speakUrl decides inside updateTranslate whether a file upload happens;
                    // speakTime is passed as its string form.
                    updateTranslate(c.getContent(), c.getMeans(), c.getSpeakUrl(), String.valueOf(c.getSpeakTime()));
                }
            }
        });


    }

    /**
     * Holds the last URL given to playVoice.
     */
    private String speakRUrl;

    public synchronized void playVoice(String url) {
        // Stores the url argument in the speakRUrl field and plays it; anything not starting with
        // "http" is ignored.
        speakRUrl = url;
        if (TextUtils.isEmpty(speakRUrl) || !speakRUrl.startsWith("http"))
            return;

        ToastUtils.show("正在发音");
        // Both callbacks are empty, so finishing or failing playback changes nothing in this
        // fragment.
        AudioMgr.startPlayVoice(speakRUrl, new AudioMgr.SuccessListener() {
            @Override
            public void success() {

            }

            @Override
            public void playover() {

            }
        });

    }

    /**
     * Returns false when it closed an open media panel and true when it did nothing.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (publishView != null && publishView.isMediaVisible()) {
            publishView.hideMedia();
            return false;
        }

        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
            refreshComments();
            firstCheck();
        }
    }


    /**
     * 第一次使用，发一个Hello。
     */
    private void firstCheck() {
        // The first-use flag is set before the request, so whether the "hello" translation
        // succeeds does not affect it.
        if (TranslateDataMan.getDataMan().isFirstUseTranslate()) {

            TranslateDataMan.getDataMan().setTranslateUsed();
            Translate bean = new Translate();
            bean.setContent("hello");
            bean.setCreateTime(System.currentTimeMillis());
            postComments(bean);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != activity.RESULT_OK)
            return;

        switch (requestCode) {
            case REQUEST_CAMERA:
                // The camera already wrote into image, so crop reads and overwrites the same path.
                PhotoUtils.cropImage(getActivity(), image
                                .getAbsolutePath(),
                        image.getAbsolutePath(), REQUEST_CROP);
                break;

            case REQUEST_GALLERY:
                // A gallery result without a data URI is ignored and no crop starts.
                if (data.getData() != null) {
                    PhotoUtils.cropImage(getActivity(),
                            data.getData(), image
                                    .getAbsolutePath(),
                            REQUEST_CROP);
                }
                break;

            case REQUEST_CROP:
                // The cropped photo is now in image; the input panel is given that file.
                publishView.setImage(image);
                break;
        }
    }


    private File image;

    @Override
    public void onPhotoTake() {
        // The camera is told to write straight into the shared image file via a file URI.
        PhotoUtils.takePhoto(getActivity(), Uri.fromFile(image),
                REQUEST_CAMERA);
    }

    @Override
    public void onImageSelect() {
        PhotoUtils.pickImage(getActivity(), REQUEST_GALLERY);
    }

    @Override
    public void onImageCancel() {
        publishView.setImage(null);
    }

    @Override
    public void doReply() {
        // Recognised text from getTranslateText takes priority over typed text: with typed "hi"
        // and recognised "hello", the content sent is "hello".
        comment = publishView.getComment();
        mainImage = publishView.getImage();
        audio = publishView.getAudio();
        long audioLength = publishView.getAudioLength();

        if (!TextUtils.isEmpty(publishView.getTranslateText())) {
            comment = publishView.getTranslateText();
        }

        // Empty text with no audio is rejected with a toast and nothing is posted.
        if (TextUtils.isEmpty(comment)
                && (audio == null)) {
            ToastUtils.show("你暂未输入任何文字或语音");
        } else {

            Translate c = new Translate();
            c.setContent(comment);
            c.setCreateTime(System.currentTimeMillis());

            // The recording's own path is stored first and replaced by the path FileUtils.copy
            // returns; if copy returns null the original path stays.
            if (audio != null && !TextUtils.isEmpty(audio.getAbsolutePath())) {
                c.setSpeakUrl(audio.getAbsolutePath());
                c.setSpeakTime(audioLength);

                String ss = FileUtils.copy(audio.getAbsolutePath());
                if (ss != null) {
                    c.setSpeakUrl(ss);
                }
            }

            // A recording whose text came back empty is not posted; the user gets a toast instead.
            if (audio != null && TextUtils.isEmpty(comment)) {
                ToastUtils.show("好像没有听清楚你说的话");
            } else
                postComments(c);
        }

    }

    @Override
    public void onDisplayStatusChanged(int status) {

    }

    @Override
    public void onRefresh() {
        refreshComments();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static reference so it never points at a fragment whose view is gone.
        translateFragment = null;
    }


    /**
     * 上传发音文件，并更新翻译记录
     *
     * @param content
     * @param result
     * @param speakUrl
     * @param speakTime
     */
    final void updateTranslate(final String content, final String result, final String speakUrl, final String speakTime) {
        // Binds to the calling thread's Looper, which is where the delayed store updates below
        // run.
        final Handler handler = new Handler();

        // An upload happens only when the path is longer than ten characters; null or shorter
        // values take the else branch and store empty url and time.
        if (speakUrl != null && speakUrl.length() > 10) {
            try {
                final Map<String, String> params = new HashMap<String, String>();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String response = null;

                        File file = new File(speakUrl);
                        try {
                            // The upload runs on a new thread; any code other than "200" in the
                            // JSON reply ends the thread without touching the store.
                            response = FileUploadUtil.uploadSubmit(URLS.FILEUPLOAD_URL, params, new File[]{file});
                            JSONObject obj = new JSONObject(response);
                            if (!"200".equals(obj.optString("code"))) {
                                uploadCount = 0;
                                return;
                            }

                            uploadCount = 0;
                            // The uploaded file name is taken from "file1", falling back to
                            // "file0" when that is empty.
                            String tmp = obj.optString("file1");
                            if (TextUtils.isEmpty(tmp))
                                tmp = obj.optString("file0");
                            final String r = tmp;

                            // The store update is posted back to the handler's thread 100 ms later
                            // rather than run on the upload thread.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    TranslateDataMan.getDataMan().updateTranslate(content, result, r, speakTime);

                                }
                            }, 100);
                        } catch (Exception e) {
                            // Network, parse or null-response failures are swallowed and the store
                            // is not updated.
                            uploadCount = 0;
                        }
                    }
                }).start();
            } catch (Exception e) {
            }
        } else {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Without an uploadable file the record is updated with empty speak URL and
                    // time.
                    TranslateDataMan.getDataMan().updateTranslate(content, result, "", "");

                }
            }, 100);

        }


    }
}
