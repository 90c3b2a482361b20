/*
 * Shows one follow-read item, with its text, source label and a player for its spoken audio, in a
 * list header above the item's comments. Swipe-to-refresh reloads the comments and their count
 * from the server. The publish view at the bottom collects a recorded answer, and doReply chooses
 * between a new comment and a reply to a tapped comment. publishComment or replyComment then
 * builds a Comment, and postComments either uploads its files on a background thread or posts it
 * directly. Upload results and adapter taps arrive at the shared handler, which shows the tips or
 * failTips set by doReply, clears uploadCount and reloads the list.
 */
package com.tormevex.readfollow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormevex.base.AudioMgr;
import com.tormevex.base.ETActivity;
import com.tormevex.base.ETConfig;
import com.tormevex.base.http.EToolHttpErrorListener;
import com.tormevex.base.http.MultipartMain;
import com.tormevex.base.http.OnHttpCallBack;
import com.tormevex.base.util.AppUtils;
import com.tormevex.base.util.EToolUtils;
import com.tormevex.base.util.FontUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.comment.Comment;
import com.tormevex.comment.CommentDataMan;
import com.tormevex.publish.util.PhotoUtils;
import com.tormevex.publish.view.AudioRecorderActionListener;
import com.tormevex.publish.view.PublishAudioPlayer;
import com.tormevex.publish.view.PublishAudioRecorder;
import com.tormevex.publish.view.PublishFollowReadView;
import com.tormevex.publish.view.ReplyListener;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowReadMoreDetailActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener, ReplyListener {
    SwipeRefreshLayout mSwipeLayout;
    /**
     * The item on screen, read from the "news" intent extra in onCreate; almost every later method
     * dereferences it, so the activity cannot run without that extra.
     */
    FollowRead news;

    ListView commentList;
    /**
     * Backing list shared with the adapter; refreshComments replaces its contents in place, so the
     * adapter keeps seeing the same instance.
     */
    List<Comment> list = new ArrayList<Comment>();
    FollowReadCommentAdapter adapter;

    PublishFollowReadView publishView = null;

    /**
     * Inputs for the next post: doReply fills audio and time from the publish view, and the
     * builders copy each of them into the Comment only when it is not null.
     */
    private String comment = "";
    private File mainImage = null;
    private File audio = null;
    private long time;

    /**
     * Busy guard and file count for postComments; zero means no upload is in flight.
     */
    protected int uploadCount = 0;
    private static final int REQUEST_CAMERA = 1; // 拍照
    private static final int REQUEST_GALLERY = 2; // 相册
    private static final int REQUEST_CROP = 3;
    /**
     * Target file for both a camera shot and the cropped result, created once in onCreate.
     */
    private File image;

    /**
     * Lets onResume do the first load only once.
     */
    private boolean isFirst = true;

    /**
     * Looks the item up by id and opens it when the response arrives, so the context is held until
     * then.
     */
    public static void open(final String newsId, final Context context) {
        FollowReadDataMan.getDataMan().detailFollowRead(newsId, new OnHttpCallBack<FollowRead>() {
            @Override
            public void onResponse(FollowRead news) {
                open(news, context);
            }
        });
    }

    public static void open(FollowRead news, Context context) {
        // A null item, for example from a failed lookup in the other open, opens nothing.
        if (news == null || context == null) return;

        Intent intent = new Intent(context, FollowReadMoreDetailActivity.class);
        intent.putExtra("news", news);
        // NEW_TASK lets a context that is not an activity, such as an application context, start
        // the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Activities start it for a result with request code 0; onCreate sets RESULT_OK, so
            // the caller receives that code when it closes.
            activity.startActivityForResult(intent, 0);
            activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
        } else {
            context.startActivity(intent);
        }
    }

    private RelativeLayout headview;
    private TextView contentText;
    private PublishAudioPlayer player;
    private TextView source;
    private View allCommentBtn;
    private TextView commentText;
    private View fayinContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        try {
            // Any exception from requesting the progress feature is swallowed so that it cannot
            // stop the screen from opening.
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        } catch (Exception e) {
        }

        news = (FollowRead) getIntent().getSerializableExtra("news");
        setContentView(R.layout.followread_detail);

        // Inflated without a parent and added as a list header, so the item text and player scroll
        // together with the comments.
        headview = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.followread_detail_head, null);

        contentText = (TextView) headview.findViewById(R.id.contentText);
        player = (PublishAudioPlayer) headview.findViewById(R.id.fayin);
        source = (TextView) headview.findViewById(R.id.source);
        allCommentBtn = headview.findViewById(R.id.allCommentBtn);
        commentText = (TextView) headview.findViewById(R.id.commentText);
        fayinContainer = headview.findViewById(R.id.fayinContainer);

        FontUtils.populateRobotLight(contentText);
        FontUtils.populateRobotLight(source);
        FontUtils.populateRobotLight(commentText);

        commentList = (ListView) findViewById(R.id.commentList);
        adapter = new FollowReadCommentAdapter(this, list, handler);
        adapter.setFollowRead(news);
        // The header is added before setAdapter; on older Android versions addHeaderView fails
        // after an adapter is set.
        commentList.addHeaderView(headview);
        commentList.setAdapter(adapter);

        contentText.setText(news.getContent());

        commentList.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count the header. For example, position 3 with one header becomes
                // comment index 2, and a tap on the header gives -1 and is ignored.
                position = (int) (position - commentList.getHeaderViewsCount());
                if (position >= 0) {
                    Comment commentId = (Comment) adapter.getItem(position);
                    publishView.setHint("回复:" + commentId.getFromLabel());
                    // The stored index later chooses the reply target in replyComment.
                    FollowReadMoreDetailActivity.this.position = position;
                    isReply = true;
                    publishView.setIsShow(true);
                    publishView.setPopcomment(true);
                    publishView.setDisplayStatusChanged(true);
                }
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_dark);

        publishView = (PublishFollowReadView) findViewById(R.id.comment_view);
        publishView.setReplyListener(this);
        image = new File(PhotoUtils.getImageDir(FollowReadMoreDetailActivity.this), PhotoUtils.getImageName());
        publishView.setAudioRecorderActionListener(new AudioRecorderActionListener() {
            @Override
            public void onRecordStart(PublishAudioRecorder audioRecorder) {
                // Each recording is given a new output path when it starts.
                audioRecorder.setOutputPath(PhotoUtils.newAudioPath(FollowReadMoreDetailActivity.this));
            }

            @Override
            public void onRecordPlay(PublishAudioRecorder audioRecorder) {

            }
        });

        initPlayer();
    }

    /**
     * Fills the source label, the audio URL and length, and the two click handlers. It runs from
     * onCreate and again on the first onResume.
     */
    private void initPlayer() {
        String title = EToolUtils.getTypeLabel(news.getSource());
        source.setText("来源：" + title + "  " + news.getFromTitle());

        String url = news.getSpeakUrl();
        // The server URL is used only when it is non-empty and starts with "http"; otherwise a
        // dictionary voice URL is built from the item's content.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {

        } else {
            url = "http://dict.youdao.com/dictvoice?le=eng&audio=" + news.getContent();
        }

        Integer length = news.getSpeakTime();
        // A missing or zero speak time falls back to 12 seconds (in ms, as the next line divides).
        if (length == null || length == 0) {
            length = 12000;
        }
        // The player takes whole seconds, so integer division applies: a speak time of 8500 gives
        // 8, and the 12000 fallback gives 12.
        player.setAudioLength(length / 1000);
        player.setAudioUrl(url, true);

        source.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FollowReadMoreActivity.open(FollowReadMoreDetailActivity.this, EToolUtils.getTypeLabel(news.getSource()));
            }

        });
        allCommentBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FollowReadCommentActivity.open(FollowReadMoreDetailActivity.this, news.getId());
            }

        });
    }

    /**
     * Set by a tap on a comment and cleared after replyComment, so the next post is a new comment
     * unless another tap comes first.
     */
    boolean isReply;
    /**
     * Toast texts chosen by doReply; the handler falls back to default texts when they are empty.
     */
    String tips;
    String failTips;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Object obj = msg.obj;
            // The adapter reports taps by what: a voice bubble plays its url, a reply goes on as
            // arg1 1. Any other message ends the upload, so a new post may start.
            if (msg.what == PhotoUtils.PLAY_VOICE) {
                AudioMgr.startPlayVoice((String) obj, new AudioMgr.CompleteListener() {
                    public void complete() {
                    }
                });
                return;
            }
            if (msg.what == PhotoUtils.REPLY_COMMENT) {
                // A reply tap is forced into the arg1 1 branch below and leaves uploadCount alone.
                msg.arg1 = 1;
            } else {
                uploadCount = 0;
            }
            // A null result counts as a failure: only the failure toast is shown and nothing is
            // reloaded.
            if (obj == null) {
                if (TextUtils.isEmpty(failTips)) {
                    failTips = "操作失败";
                }
                ToastUtils.show(failTips);
                return;
            }
            // arg1 0 means success, with a toast and a reload; 100 resets the adapter and reloads
            // without a toast; 1 opens the reply panel.
            if (msg.arg1 == 0) {
                if (TextUtils.isEmpty(tips)) {
                    tips = "操作成功";
                }
                ToastUtils.show(tips);
                refreshComments();
            } else if (msg.arg1 == 100) {
                adapter.reset();
                refreshComments();
            } else if (msg.arg1 == 1) {
                Comment comment = (Comment) obj;
                publishView.setHint("回复:" + comment.getFromLabel());
                // The reply target index comes from the comment's own getIdx, not from a list
                // position.
                position = comment.getIdx();
                isReply = true;
                publishView.setIsShow(true);
                publishView.setPopcomment(true);
                publishView.setDisplayStatusChanged(true);
            }
        }
    };

    int position;

    @Override
    public void onDisplayStatusChanged(int isDisplay) {
    }

    /**
     * Fetches the latest comments for this item under the "followread" source and replaces the
     * rows only when the result is not null, so a failed fetch keeps the old rows. The spinner
     * stops either way, and the count is reloaded afterwards.
     */
    public void refreshComments() {
        CommentDataMan.getCommentDataMan().listLastestComment(news.getId(), "followread",
                new OnHttpCallBack<List<Comment>>(false, new EToolHttpErrorListener(this)) {

                    @Override
                    public void onResponse(final List<Comment> comments) {
                        mSwipeLayout.setRefreshing(false);
                        if (comments != null) {
                            list.clear();
                            list.addAll(comments);
                        }

                        adapter.notifyDataSetChanged();

                        if (isFirst) {
                            isFirst = false;
                            // On the first load this scrolls past the header to the first comment.
                            AppUtils.scrollListView(commentList, commentList.getHeaderViewsCount());
                        }

                        refreshCommentNum();
                    }
                });
    }

    private void refreshCommentNum() {
        CommentDataMan.getCommentDataMan().listCommentSummary(news.getId(), "followread", new OnHttpCallBack<Integer>(false, new EToolHttpErrorListener(this)) {
            @Override
            public void onResponse(Integer userNum) {
                // A null count is shown as 0.
                commentText.setText("所有评论(" + (userNum == null ? 0 : userNum) + ")");
            }
        });

    }

    /**
     * At most two files are uploaded, the image first and then the audio. uploadCount is both the
     * busy guard and the file count; the handler resets it when the upload reports back.
     */
    public void postComments(Comment comment) {
        if (uploadCount > 0) {
            ToastUtils.show("请稍后再评论");
            return;
        }

        // The slot index doubles as the count: an image alone goes to files[0] with a count of 1,
        // and an image plus audio fill both slots for a count of 2.
        uploadCount = 0;
        File[] files = new File[2];
        if (!TextUtils.isEmpty(comment.getImgUrl())) {
            files[uploadCount++] = new File(comment.getImgUrl());
        }

        if (!TextUtils.isEmpty(comment.getSpeakUrl())) {
            files[uploadCount++] = new File(comment.getSpeakUrl());
        }
        if (uploadCount > 0) {
            //有上传文件
            try {
                Map<String, String> params = new HashMap<String, String>();
                // The form carries only the poster's id; MultipartMain also receives the comment
                // and the handler, which gets the upload result.
                params.put("userId", comment.getFromId());

                // The nickname is URL-encoded as UTF-8 because it becomes a query parameter; any
                // failure here resets uploadCount so later posts are not blocked.
                new Thread(new MultipartMain(this, ETConfig.domain + "/upload?lelinkCode=getLastestApp&lelinkToken=YOUR_TOKEN&etApp=etoolfree&etChannel=baidu&etVersion=5&clientType=android&deviceMac=YOUR_DEVICE_MAC&name=" + URLEncoder.encode(comment.getFromLabel(), "UTF-8"),
                        "file", "avatar.jpg", params, handler, comment, files)).start();
            } catch (Exception e) {
                e.printStackTrace();
                uploadCount = 0;
            }
        } else {
            // With no files the comment is posted at once and uploadCount stays 0.
            postBean(comment);
        }
    }

    final void postBean(final Comment comment) {
        CommentDataMan.getCommentDataMan().addComment(comment, new OnHttpCallBack<String>() {
            @Override
            public void onResponse(String result) {
                // The reload is posted to the handler 10 ms after the response.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshComments();
                    }
                }, 10);
            }
        });
    }

    /**
     * Builds a top-level comment: toTargetId "0" means it has no parent. A logged-in user is
     * required.
     */
    private void publishComment() {
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            ToastUtils.show("请先登录，在发表评论");
            return;
        }

        String headImgUrl = user.getHeadImgUrl();
        Comment comment = new Comment();
        comment.setSource("followread");
        comment.setContent(this.comment);
        comment.setTranslateText(publishView.getTranslateText());
        comment.setTargetId("" + news.getId());
        comment.setFromId(user.getOpenId());
        comment.setFromLabel(user.getNickname());
        comment.setCreateTime(new Date().getTime());
        comment.setContentType(1);
        comment.setToTargetId("0");
        comment.setFromImgUrl(headImgUrl);
        if (audio != null) {
            comment.setSpeakTime(time);
            comment.setSpeakUrl(audio.getAbsolutePath());
        }
        if (mainImage != null) {
            comment.setImgUrl(mainImage.getAbsolutePath());
        }

        postComments(comment);
    }

    /**
     * Builds a reply whose toTargetId is the id of the comment at position.
     */
    private void replyComment() {
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            ToastUtils.show("请先登录，在发表评论");
            return;
        }

        String headImgUrl = user.getHeadImgUrl();
        Comment comment = new Comment();

        comment.setContent(this.comment);
        comment.setSource("followread");
        comment.setTranslateText(publishView.getTranslateText());
        comment.setTargetId("" + news.getId());
        comment.setFromId(user.getOpenId());
        comment.setFromLabel(user.getNickname());
        // When position is out of range, nothing is posted and no message is shown.
        if (position >= 0 && list != null && position < list.size()) {
            Comment comment2 = list.get(position);
            String toNickname = "" + comment2.getId();
            comment.setContentType(1);
            comment.addReplyCount();
            comment.setCreateTime(new Date().getTime());
            comment.setToTargetId(toNickname);
            comment.setFromImgUrl(headImgUrl);
            if (audio != null) {
                comment.setSpeakTime(time);
                comment.setSpeakUrl(audio.getAbsolutePath());
            }
            if (mainImage != null) {
                comment.setImgUrl(mainImage.getAbsolutePath());
            }

            postComments(comment);
        }
    }

    @Override
    public void loginBack(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the publish panel is shown, any key press hides the panel and is not passed to the
        // base class, so back closes the panel rather than the screen.
        if (publishView.isPanelShown()) {
            publishView.hidePanel();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume loads the comments and runs initPlayer again.
        if (isFirst) {
            isFirst = false;
            refreshComments();
            initPlayer();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled: a camera shot is cropped in place, and a gallery
        // pick is cropped into the image file, both with REQUEST_CROP.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 直接调起相机
                case REQUEST_CAMERA:
                    PhotoUtils.cropImage(FollowReadMoreDetailActivity.this, image.getAbsolutePath(), image.getAbsolutePath(), REQUEST_CROP);
                    break;
                // 选择相册之后的处理
                case REQUEST_GALLERY:
                    if (data.getData() != null) {
                        File newFile = new File(image.getAbsolutePath());
                        PhotoUtils.cropImage(FollowReadMoreDetailActivity.this, data.getData(), newFile.getAbsolutePath(), REQUEST_CROP);
                    }
                    break;
            }
        }

    }

    @Override
    public void doReply() {
        // A recording is required: with no audio a toast is shown and nothing is posted, whatever
        // text was typed.
        audio = publishView.getAudio();
        time = publishView.getAudioLength();
        if (audio == null) {
            ToastUtils.show("评论为空");
        } else {
            publishView.clearInput();

            // isReply chooses the path and is cleared after a reply, so the following post is
            // top-level.
            if (isReply) {
                tips = "回复成功";
                failTips = "回复失败";

                replyComment();
                isReply = false;
            } else {
                tips = "发布成功";
                failTips = "发布失败";

                publishComment();
            }
        }
    }

    @Override
    public void onRefresh() {
        // A swipe reloads both the comments and their count.
        refreshComments();
        refreshCommentNum();
    }

    @Override
    public String getStatType() {
        return "follow_read_more";
    }

    @Override
    public String getStatValue() {
        // The statistics value is the item's id as text.
        return news.getId() + "";
    }

}
