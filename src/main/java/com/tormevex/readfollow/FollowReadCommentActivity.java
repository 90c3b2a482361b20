/*
 * Screen that lists the comments on one follow-read item and posts new comments or replies to
 * them. open fetches the item, then starts the screen with it in the "news" extra. In onCreate the
 * list adapter receives the handler, through which it sends play-voice and reply messages, and the
 * PublishReplyView is wired as the composer. Posting runs doReply, then publishComment or
 * replyComment (chosen by isReply, which a reply message sets), then postComments. postComments
 * uploads any local image or audio on a background thread before postBean sends the Comment
 * through CommentDataMan. On success the result callback clears the composer and reloads the list.
 * Camera, gallery and crop results all write to one image file.
 */
package com.tormevex.readfollow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevex.base.AudioMgr;
import com.tormevex.base.ETConfig;
import com.tormevex.base.ETFragmentActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.OnHttpCallBack;
import com.tormevex.base.util.FileUploadUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.comment.Comment;
import com.tormevex.comment.CommentDataMan;
import com.tormevex.etool.common.SpeechLanguageManager;
import com.tormevex.etool.common.ToastTool;
import com.tormevex.publish.util.PhotoUtils;
import com.tormevex.publish.view.PublishReplyView;
import com.tormevex.publish.view.ImageSelectorActionListener;
import com.tormevex.publish.view.ReplyListener;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class FollowReadCommentActivity extends ETFragmentActivity implements SwipeRefreshLayout.OnRefreshListener, ImageSelectorActionListener, ReplyListener{

	/**
	 * All comments of the item with that id: the item is looked up first, and the screen opens
	 * from the answer.
	 */
	public static void open(final Context context, Long id) {
		// The lookup is asynchronous, and a null result opens nothing, without any message to the
		// user.
		FollowReadDataMan.getDataMan().detailFollowRead(String.valueOf(id), new OnHttpCallBack<FollowRead>() {
			@Override
			public void onResponse(FollowRead followRead) {
				if (followRead == null) return;
				Intent intent = new Intent(context, FollowReadCommentActivity.class);
				intent.putExtra("news", followRead);
				intent.putExtra("title", "所有评论");
				context.startActivity(intent);
			}
		});
	}

	/**
	 * The camera and gallery results both lead on to REQUEST_CROP, and only the crop result
	 * reaches the composer.
	 */
	private static final int REQUEST_CAMERA=1;
	private static final int REQUEST_GALLERY=2;
	private static final int REQUEST_CROP=3;
	
	/**
	 * doReply fills comment, mainImage, audio and time from the composer just before a comment is
	 * built from them.
	 */
	private String comment = "";
	private File mainImage = null;
	private File audio = null;
	private long time;
	/**
	 * Fixed target file, created in onCreate, that serves as both the camera output and the crop
	 * output.
	 */
	private File image;
	private String speakRUrl;

	private FollowRead followRead;
	
	/**
	 * Replaced by the newly parsed list on each refresh; position indexes into whichever list was
	 * parsed last.
	 */
	List<Comment> list = new ArrayList<Comment>();
    ListView commentList;
	FollowReadCommentAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set up front, so the caller gets RESULT_OK however this screen finishes.
		setResult(Activity.RESULT_OK);
		followRead = (FollowRead)getIntent().getSerializableExtra("news");
		// requestFeature has to run before setContentView, and any exception from these window
		// calls is ignored.
		try {
			getWindow().requestFeature(Window.FEATURE_PROGRESS);
			getWindow().setFeatureInt(Window.FEATURE_PROGRESS, -1);
		} catch(Exception ex){
			
		}

		setContentView(R.layout.readfollow_comment_list);

		TextView titleText = (TextView)findViewById(R.id.titleText);
		titleText.setText(getIntent().getStringExtra("title"));
		commentList = (ListView)this.findViewById(R.id.commentList);
	    // The adapter gets the handler so that its rows can post PLAY_VOICE and REPLY_COMMENT
	    // messages back here.
	    adapter = new FollowReadCommentAdapter(this,list,handler);
	    adapter.setFollowRead(followRead);
	    commentList.setAdapter(adapter);
	    
	    // The result callback uses mSwipeLayout, which is assigned further down, so this relies on
	    // the listing completing asynchronously.
	    refreshComments();

        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
          }
        });

        
		mSwipeLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(R.color.main_color,
				android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_dark);
		
		
		refreshDrawable = (ImageView)findViewById(R.id.refreshDrawable);

		publishView = (PublishReplyView)findViewById(R.id.comment_view);
		publishView.setReplyListener(this);
		publishView.setImageSelectorActionListener(this);
		// The name is fetched once per creation, so every photo taken on this screen goes to the
		// same file.
		image = new File(PhotoUtils.getImageDir(this), PhotoUtils.getImageName());
		SpeechLanguageManager.getInstance();
	}

	SwipeRefreshLayout mSwipeLayout;

	@Override
	public void onRefresh() {
		refreshComments();
	}
    ImageView refreshDrawable;
    
	/**
	 * Lists comments for the item under the "followread" source. The result object is cast to
	 * String, parsed by CommentContent, stored as list, handed to the adapter, and the refresh
	 * spinner is stopped.
	 */
	public void refreshComments() {
		CommentDataMan.getCommentDataMan().listComment(followRead.getId(),"followread", new ResultCallback(){

			@Override
			public void onResult(boolean success, Object object) {
				  list = CommentContent.parseList((String) object);
		          adapter.addData(list);
				  mSwipeLayout.setRefreshing(false);
			}
			
		});
	}

	/**
	 * Counts the files queued for upload and doubles as a busy flag: it stays above zero from the
	 * start of an upload until the UI-thread runnable in UploadThread resets it.
	 */
	protected int uploadCount=0;

	/**
	 * The array always has length 2 and is filled in image-then-audio order. Example: with both
	 * files, [0] is the image, [1] is the audio and the count is 2; with only audio, [0] is the
	 * audio, [1] stays null and the count is 1. With no files the comment is posted directly.
	 */
	public void postComments(final Comment bean) {
		if(uploadCount>0){
			ToastUtils.show("请稍后再评论");
			return;
		}
		uploadCount=0;
		File toUpload[] = new File[2];
		if (!TextUtils.isEmpty(bean.getImgUrl())) {
			String s = bean.getImgUrl();
			toUpload[uploadCount++] = new File(s);
		}
		if (!TextUtils.isEmpty(bean.getSpeakUrl())) {
			String s = bean.getSpeakUrl();
			toUpload[uploadCount++] = new File(s);
		}
		if (uploadCount > 0) {
			try {
				Map<String, String> data = new HashMap<String, String>();
				data.put("userId", bean.getFromId());
				UploadThread t = new UploadThread(data, toUpload,bean);
				// The upload runs on a new thread, and its result comes back to the UI through the
				// handler.
				new Thread(t).start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			postBean(bean);
		}
	}

	/**
	 * Queues the network post on the handler, which was created on the UI thread, instead of
	 * calling addComment inline.
	 */
	final void postBean(final Comment bean) {
		UserDataMan.getUserDataMan().getUser();
		PublishOnResultCallBack callBack = new PublishOnResultCallBack(bean);
		handler.post(new PostCommentThread(callBack, bean));
	}
	
    /**
     * Runnable run on its own Thread; it carries the userId form data, the files to send and the
     * Comment whose local paths it rewrites.
     */
    class UploadThread implements Runnable {
        private File[] multipleFiles;
    	private Map<String, String> data;
    	private Comment bean;

    	UploadThread(Map<String, String> data, File[] multipleFiles,Comment bean) {
            this.multipleFiles = multipleFiles;
			this.data = data;
			this.bean = bean;
        }

        /**
         * Uploads the files (image first, then audio, as file0 and file1) to the comment upload,
         * puts the stored urls in place of the local paths and posts the comment on the UI thread.
         */
        @Override
        public void run() {
            boolean uploaded = false;
            try {
                // The endpoint URL carries the sender's nickname, URL-encoded as UTF-8.
                String url = ETConfig.domain + "/upload?lelinkCode=getLastestApp&lelinkToken=YOUR_TOKEN&etApp=etoolfree&etChannel=baidu&etVersion=5&clientType=android&deviceMac=YOUR_DEVICE_MAC&name=" + URLEncoder.encode(bean.getFromLabel(), "UTF-8");
                JSONObject result = new JSONObject(FileUploadUtil.uploadSubmit(url, data, multipleFiles));
                // optString converts a numeric 200 to "200" as well, so the code field may be a
                // number or a string.
                if ("200".equals(result.optString("code"))) {
                    // i follows the same order used to fill toUpload. Example: with only audio,
                    // the audio takes file0; with both, the image takes file0 and the audio file1.
                    int i = 0;
                    if (!TextUtils.isEmpty(bean.getImgUrl())) {
                        bean.setImgUrl(result.getString("file" + i++));
                    }
                    if (!TextUtils.isEmpty(bean.getSpeakUrl())) {
                        bean.setSpeakUrl(result.getString("file" + i++));
                    }
                    uploaded = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Copied into a final local so the posted runnable can read it.
            final boolean ok = uploaded;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Reset on the UI thread whether or not the upload worked, which allows the
                    // next post.
                    uploadCount = 0;
                    if (ok) {
                        postBean(bean);
                    } else {
                        // On failure the comment is not posted, and the callback only shows
                        // failTips.
                        new PublishOnResultCallBack(bean).onResult(false, null);
                    }
                }
            });
        }
    }
    
    /**
     * Runs on the handler's thread and maps addComment's outcome onto the callback: onComplete
     * gives success with the value, and onFail gives failure with the message.
     */
    class PostCommentThread implements Runnable {
        private Comment bean;
        PublishOnResultCallBack callBack;

    	PostCommentThread(PublishOnResultCallBack callBack, Comment bean) {
            this.bean = bean;
            this.callBack=callBack;
        }

        @Override
        public void run() {
            CommentDataMan.getCommentDataMan().addComment(bean, new HttpModuleHandleListener() {
                @Override
                public void onComplete(Object key, Object value) {
                    callBack.onResult(true, value);
                }

                @Override
                public void onFail(Object key, String msg) {
                    callBack.onResult(false, msg);
                }
            });
        }
    }
	
    /**
     * tips and failTips are read from the activity when the result arrives, so they show the texts
     * set by the latest doReply. On success the composer is reset, cleared and collapsed before
     * the list reloads.
     */
    class PublishOnResultCallBack extends ResultCallback {

    	Comment comment;
    	
    	public PublishOnResultCallBack(Comment comment){
    		this.comment = comment;
    	}
    	
    	public void onResult(boolean success, Object bean) {
    		if (success) {
    			if(publishView!=null){
	    			publishView.resetAudio();
	    			publishView.clearContent();
	    			publishView.hideMedia();
    			}
	    			ToastUtils.show(tips);
    			refreshComments();
    		}else{
    			ToastTool.show(failTips);
    		}
    	}
    	
    }

    /**
     * Replies target the comment at position, which the last reply message set from msg.arg1.
     */
    private void replyComment() {
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            ToastUtils.show("请先登录，再发表评论");
        } else {
            String head = user.getHeadImgUrl();
            final Comment comment = new Comment();
            comment.setContent(this.comment);
            comment.setSource("followread");
            comment.setTranslateText(publishView.getTranslateText());
            comment.setTargetId(String.valueOf(followRead.getId()));
            comment.setFromId(user.getOpenId());
            comment.setFromLabel(user.getNickname());
            // position has to be a valid index into the current list; the index comes from the
            // last REPLY_COMMENT message.
            String toId = String.valueOf(list.get(position).getId());
            comment.setContentType(1);
            comment.addReplyCount();
            comment.setCreateTime(new Date().getTime());
            comment.setToTargetId(toId);
            comment.setFromImgUrl(head);
            // The local audio path and length are stored here; postComments uploads the file and
            // swaps in the returned url before posting.
            if (audio != null) {
                comment.setSpeakTime(time);
                comment.setSpeakUrl(audio.getAbsolutePath());
            }
            if(mainImage!=null)
                comment.setImgUrl(mainImage.getAbsolutePath());
            postComments(comment);
        }
    }
    /**
     * Set only by a REPLY_COMMENT message, and read when replyComment builds the reply.
     */
    int position;
    /**
     * Only a reply message sets position, from arg1.
     */
    @SuppressLint("HandlerLeak") Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what=msg.what;
            switch (what) {
                // For PLAY_VOICE, msg.obj carries the url as a String.
                case PhotoUtils.PLAY_VOICE:
                    String url = (String)msg.obj;
                    playVoice(url);
                    break;
                case PhotoUtils.REPLY_COMMENT:
                    // Marks the next doReply as a reply to the comment at arg1.
                    position = msg.arg1;
                    isReply = true;
                default:
                    break;
            }
        }
    };
    
	/**
	 * Plays only urls that begin with "http"; empty urls and local paths are ignored. The
	 * completion callback does nothing.
	 */
	public synchronized void playVoice(String url){
		if (!(TextUtils.isEmpty(url)) && url.startsWith("http")) {
            ToastUtils.show("正在发音");
			AudioMgr.startPlayVoice(url, new AudioMgr.CompleteListener() {
				public void complete() {
				}
			});
		}
            
	}
	
	/**
	 * Set by a reply message and cleared by doReply once the reply is sent; ordinary comments
	 * leave it false.
	 */
	boolean isReply;
	String tips;
    String failTips;
	
	/**
	 * Builds a top-level comment with toTargetId "0", where replyComment uses the replied
	 * comment's id, and adds the local audio and image paths for postComments to upload.
	 */
	private void publishComment() {
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            ToastUtils.show("请先登录，再发表评论");
        } else {
            String head = user.getHeadImgUrl();
    		final Comment comment = new Comment();
    		comment.setSource("followread");
    		comment.setContent(this.comment);
    		comment.setTranslateText(publishView.getTranslateText());
    		comment.setTargetId(String.valueOf(followRead.getId()));
    		comment.setFromId(user.getOpenId());
    		comment.setFromLabel(user.getNickname());
		
    		comment.setCreateTime(new Date().getTime());
    		comment.setContentType(1);
    		comment.setToTargetId("0");
            comment.setFromImgUrl(head);
    		if (audio != null) {
    			comment.setSpeakTime(time);
    			comment.setSpeakUrl(audio.getAbsolutePath());
    		}
    		if (mainImage != null)
    			comment.setImgUrl(mainImage.getAbsolutePath());
    		postComments(comment);
        }
		
	}
    
    
    PublishReplyView publishView = null;

    /**
     * Reads the whole catchword.js asset, sized by available() and read in one call, and runs it
     * in the WebView as a javascript: URL. Any exception is shown as a toast instead of being
     * thrown.
     */
    public void loadCatchWordJs(final WebView webView) {
        try {
            InputStream inputStream = webView.getContext().getAssets().open("scripts/catchword.js");
            int size = inputStream.available();

            byte[] bytes = new byte[size];
            inputStream.read(bytes);
            inputStream.close();

            String fullJs = new String(bytes, "utf-8");

            webView.loadUrl("javascript:" + fullJs);
        } catch (Exception e) {
            Toast.makeText(webView.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
	
	/**
	 * While a media panel is open, a key press only hides the panels and returns false, never
	 * reaching the default handling. Example: Back with the recorder open closes the recorder and
	 * leaves the screen open.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (publishView.isMediaVisible()) {
			publishView.hideMedia();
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
    }

	@Override
	public void finish() {
		super.finish();
	
	}

	/**
	 * Builds CSS that styles body text and declares a 'palatino' font-face loaded from the
	 * palatino.ttf asset.
	 */
	public String loadFont(){
		StringBuilder sb = new StringBuilder();
		
		sb.append("body {");
		sb.append("font-family:'palatino';");
		
		sb.append("line-height:36px;");
		sb.append("font-size:18px;");
		sb.append("padding:12px;");
		sb.append("}\n");
		
		sb.append("@font-face {");
		sb.append("font-family: 'palatino';");
		sb.append("font-style: normal;");
		sb.append("font-weight: normal;");
		sb.append("src: url('file:///android_asset/palatino.ttf') ;}\n");
		
		return sb.toString();
	}

    /**
     * Only RESULT_OK results are handled. The camera has already written into image, which is
     * cropped in place; a gallery pick is cropped into image; the crop result is shown in the
     * composer.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    PhotoUtils.cropImage(this, image.getAbsolutePath(), image.getAbsolutePath(), REQUEST_CROP);
                    break;
                case REQUEST_GALLERY:
                    if (data.getData() != null)
                        PhotoUtils.cropImage(this, data.getData(), image.getAbsolutePath(), REQUEST_CROP);
                    break;
                case REQUEST_CROP:
                    publishView.setImage(image);
                    break;
            }
        }
    }

    /**
     * The camera writes straight into the shared image file, whose Uri comes from Uri.fromFile.
     */
    @Override
    public void onPhotoTake() {
        PhotoUtils.takePhoto(this, Uri.fromFile(image), REQUEST_CAMERA);
    }

    @Override
    public void onImageSelect() {
        PhotoUtils.pickImage(this, REQUEST_GALLERY);
    }

    /**
     * Passing null makes the composer clear its image selector.
     */
    @Override
    public void onImageCancel() {
        publishView.setImage(null);
    }

    /**
     * Takes a snapshot of the composer into the activity fields. Text is not trimmed, so a
     * whitespace-only comment counts as content. Example: empty text with no image or audio only
     * shows the empty-comment toast. Otherwise the composer returns to text input, and isReply
     * chooses the reply or publish path with its own success and failure texts.
     */
    @Override
    public void doReply() {
        if (UserDataMan.getUserDataMan().getUser() == null) {
            ToastUtils.show("请先登录，再发表评论，谢谢！");
        } else {
            comment = publishView.getComment();
            mainImage = publishView.getImage();
            audio = publishView.getAudio();
            time = publishView.getAudioLength();
            if (TextUtils.isEmpty(comment) && mainImage == null && audio == null) {
                ToastUtils.show("评论为空");
            } else {
                publishView.showTextInput();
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
    }

	/**
	 * Display status changes are not acted on here.
	 */
	@Override
	public void onDisplayStatusChanged(int displayStatus) {
		
	}

    /**
     * The back control finishes the screen.
     */
    @Override
    public void loginBack(View v) {
    	finish();
    }
}
