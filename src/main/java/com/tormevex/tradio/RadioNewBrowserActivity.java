/*
 * Player screen for one Radio, which arrives as the "la" intent extra. onCreate wires the buttons
 * and starts playback through RadioMgr.startPlayService. A Timer posts a "refresh" String to
 * EventBus every second, and onEventMainThread polls RadioMgr to update the status text, the play
 * button and the rotating cover animation. The prev and next buttons walk the radio history held
 * by RadioDataMan and restart playback for the new entry. Static listener hooks let other code
 * take over how the screen is opened and hear when it finishes.
 */
package com.tormevex.tradio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.SwListDialog;
import com.tormevex.comment.CommentDataMan;
import com.tormevex.comment.CommentForwardHelper;
import com.tormevex.ebase.basic.GlobalHelper;
import com.tormevex.ebase.data.Radio;
import com.tormevex.ebase.data.RadioDataMan;
import com.tormevex.ebase.database.HistoryManager;

import de.greenrobot.event.EventBus;

import io.vov.vitamio.LibsChecker;

import java.util.Timer;
import java.util.TimerTask;

public class RadioNewBrowserActivity extends ETActivity {

	/**
	 * The radio on screen. Prev and next replace it, and every refresh method reads it.
	 */
	Radio news;
	ImageView favorBtn;
	ImageView playBtn;
	
	TextView playStatus;
	
	private ImageView bgImg, playImage, pauseImage;
	private View historyBtn;
	private TextView titleText, descText;
	View rotataBarPanel ;
	
	/**
	 * Set at the end of onCreate and cleared in onDestroy. If the Vitamio library check fails,
	 * onCreate returns before setting it.
	 */
	public static RadioNewBrowserActivity instance;
	private Timer timer;
	TextView commentBtn;
	
	Animation operatingAnim;
	private boolean isAnimateSwitch = true;
	
	/**
	 * When set, open and openLast hand the radio to it entirely, skipping saveLastRadio and the
	 * Intent below.
	 */
	public static ReplaceListener listener;
	public static void setReplaceListener(ReplaceListener listener){
		RadioNewBrowserActivity.listener = listener;
	}
	
	public static void open(final Radio la, final Context fromCtx){
		if (la==null) return;
		if (fromCtx==null) return;
		
		openRadio(la, fromCtx);
	}
	
	/**
	 * Saves the radio as the last one, which openLast later reads back. FLAG_ACTIVITY_NEW_TASK is
	 * added so a non-Activity context can also start the screen. From an Activity, it starts for a
	 * result with request code 0 and plays the custom open transition.
	 */
	private static void openRadio(final Radio la, Context fromCtx ){
		if (listener!=null){
			listener.open(la, fromCtx);
			
		}else {
			RadioDataMan.getDataMan().saveLastRadio(la);
			Intent i = new Intent(fromCtx, RadioNewBrowserActivity.class);
			i.putExtra("la", la);
			
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (fromCtx instanceof Activity) {
				((Activity) fromCtx).startActivityForResult(i, 0);
				((Activity) fromCtx).overridePendingTransition(
						R.anim.base_open_in_anim, R.anim.base_open_out_anim);
			} else {
				fromCtx.startActivity(i);
			}
		}
	}
	
	/**
	 * Reopens the radio most recently saved through openRadio. It does nothing when no radio has
	 * been saved.
	 */
	public static void openLast(final Activity origin){
		if (origin==null) return;
		
		Radio la = RadioDataMan.getDataMan().getLastRadioActicle();
		if (la!=null)
			if (listener!=null){
				listener.open(la, origin);
			}else {
				openRadio(la, origin);
			}
	}
	
	@Override
	public void loginBack(View v){
		finish();
	}
	
	private void refreshCommentNum(){
		// Fetches the comment summary for this radio under the "radio" type. On success, the
		// returned bean is cast to String and shown on the comment button. A failure leaves the
		// button text unchanged.
		CommentDataMan.getCommentDataMan().listCommentSummary(news.getId(), "radio", new HttpModuleHandleListener() {
			@Override
			public void onFail(Object module, String error) {
			}

			@Override
			public void onComplete(Object event, Object bean) {
                String cmt = (String)bean;
				commentBtn.setText("   " + (cmt));
			}
		});
	}

    @Override
    public void setStatusColor(){}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// -1 is Activity.RESULT_OK, which a caller that used startActivityForResult receives.
		setResult(-1);
		
		try {
			// Window features must be requested before setContentView. Any exception is ignored,
			// so the screen still opens without the progress indicator.
			this.getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			this.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		}catch (Exception ex){
			
		}
		
		setContentView(R.layout.tradio_radionewbrowser);

		news = (Radio) getIntent().getSerializableExtra("la");
		
		// If the Vitamio libraries are not ready, onCreate stops here. No listeners, timer,
		// EventBus registration or playback are set up.
		if (LibsChecker.checkVitamioLibs(this)) ;
		else
			return;
		commentBtn = (TextView)this.findViewById(R.id.commentBtn);
		commentBtn.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                CommentForwardHelper.toCommentActivity(RadioNewBrowserActivity.this, news.getId(), news.getName(), "radio");
            }

        });

		View comment_cion = this.findViewById(R.id.radio_comment_icon);
		comment_cion.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				CommentForwardHelper.toCommentActivity(RadioNewBrowserActivity.this, news.getId(), news.getName(), "radio");
			}
			
		});
		
		bgImg = (ImageView)this.findViewById(R.id.bgImg);
		
		rotataBarPanel = findViewById(R.id.rotataBarPanel);
		playBtn = (ImageView) this.findViewById(R.id.playBtn);
        favorBtn = (ImageView) this.findViewById(R.id.favorBtn);
        titleText = (TextView)this.findViewById(R.id.title);
        descText = (TextView)this.findViewById(R.id.desc);
            
        playStatus = (TextView)this.findViewById(R.id.playStatus);

		playImage = (ImageView)this.findViewById(R.id.playImage);
        playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button cycles through three states. While playing, it releases the player
				// entirely rather than pausing it. While preparing, it only shows a wait message.
				// Otherwise it plays the current URL directly through RadioMgr, without the
				// service.
				if(RadioMgr.isPlaying()){
					playBtn.setBackgroundResource(R.drawable.tradio_radio_play);
					rotataBarPanel.setVisibility(View.GONE);
					playStatus.setText("播放已暂停");
					
					RadioMgr.release();
				}else if(RadioMgr.isPrepared()){
					playBtn.setBackgroundResource(R.drawable.tradio_radio_pause);
					ToastUtils.show("正在缓存，请等待");

					playStatus.setText("正在缓冲");
					rotataBarPanel.setVisibility(View.GONE);
				} else{
					playBtn.setBackgroundResource(R.drawable.tradio_radio_pause);
					playStatus.setText("播放正在进行");
					rotataBarPanel.setVisibility(View.VISIBLE);
					RadioMgr.play(news.getPlayUrl());
				}
			}
        });
        historyBtn  = findViewById(R.id.historyBtn);
        historyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RadioForwardHelper.toRadioHistoryActivity(RadioNewBrowserActivity.this);
			}
		});
        
        favorBtn.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		// The radio is saved before the favourite state is toggled. The icon and the
        		// stored favourite state flip together.
        		RadioDataMan.getDataMan().saveRadio(news);

                String la = String.valueOf(news.getId());
                if (RadioDataMan.getDataMan().isFavor(la)){
                    favorBtn.setBackgroundResource(R.drawable.tradio_radio_favor);
                    RadioDataMan.getDataMan().removeFavor(la);
                }else {
                    favorBtn.setBackgroundResource(R.drawable.tradio_radio_favored);
                    RadioDataMan.getDataMan().addFavorRadio(la);
                    ToastUtils.show("已添加到我的电台");
                }
        	}
        });

        View velocityBtn = this.findViewById(R.id.radio_velocity_icon);
        velocityBtn.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		// The dialog stores the chosen speed, and the callback applies that stored value
        		// to the current player.
        		RadioPlaySettingUtils.showRadioPlayVelocitySettingDialog(RadioNewBrowserActivity.this, new SwListDialog.ItemListener() {
					@Override
					public void click(int id, String value) {
						RadioMgr.setSpeed(RadioPlaySettingUtils.getRadioPlayVelocityValue());
					}
				});
        	}
        });
        
        // When comments are disabled, the speed button is hidden along with both comment controls.
        if (RadioConfig.browser_support_comment == false){
        	velocityBtn.setVisibility(View.GONE);
        	comment_cion.setVisibility(View.GONE);
        	commentBtn.setVisibility(View.GONE);
        }
        
        findViewById(R.id.prevBtn).setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){

                // listHistoryPrev returns null when no earlier radio exists, and then nothing
                // changes. Otherwise the new radio is played through the service, saved, and the
                // screen is refreshed.
                Radio las = RadioDataMan.getDataMan().listHistoryPrev(String.valueOf(news.getId()));
           		if(las!=null) {
           		news = las;

                RadioMgr.startPlayService(RadioNewBrowserActivity.this, news);
                RadioDataMan.getDataMan().saveRadio(news);
           		refreshBg();
           		refreshFavor();
           		refreshDatas();
           		}
        	}
        });
        
        findViewById(R.id.nextBtn).setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){

            // Mirrors prevBtn using listHistoryNext. A null result leaves the current radio in
            // place.
            Radio las = RadioDataMan.getDataMan().listHistoryNext(String.valueOf(news.getId()));
           		if(las!=null) {
                news = las;

                RadioMgr.startPlayService(RadioNewBrowserActivity.this, news);
                RadioDataMan.getDataMan().saveRadio(news);

        		refreshBg();
        		refreshFavor();
        		refreshDatas();
           		}
        	}
        });
        
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tradio_play_rotate);
		 LinearInterpolator lin = new LinearInterpolator(); 
		 // A linear interpolator keeps the cover rotation at a constant speed.
		 operatingAnim.setInterpolator(lin);
		
		EventBus.getDefault().register(this);
		timer = new Timer();
		// Posts a refresh event every second, handled by onEventMainThread
		timer.schedule(new TimerTask(){

			@Override
			public void run() {
				EventBus.getDefault().post("refresh");
			}
			
		}, 200, 1000);
		
		// Startup playback goes through the service. The radio is saved and added to history, and
		// GlobalHelper.stopListen() is called.
		RadioMgr.startPlayService(this, news);
        RadioDataMan.getDataMan().saveRadio(news);
		GlobalHelper.stopListen();

		refreshBg();
		refreshFavor();
		
		HistoryManager.getInstance().addRadio(news);
	
		instance= this;
	}

	final void refreshFavor(){
		// Any exception while reading the favourite state is swallowed and leaves the icon as it
		// was.
		try{
    		String la = String.valueOf(news.getId());
    		if (RadioDataMan.getDataMan().isFavor(la)){
                favorBtn.setBackgroundResource(R.drawable.tradio_radio_favored);
    		}else {
                favorBtn.setBackgroundResource(R.drawable.tradio_radio_favor);
    		}
		}catch(Exception ex){
			
		}
	}
	
	public void refreshBg(){
		// Always decodes the same bundled drawable, whatever radio is shown.
		Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.tradio_testbig);
		bgImg.setImageBitmap(bg);
	}
	
	/**
	 * lastPlayStatus tracks 1 for playing, 2 for preparing and 3 for stopped. isAnimateSwitch lets
	 * the animation start or clear only when the state changes. For example, on a move from 3 to
	 * playing, lastPlayStatus != 1, so the rotation starts once. On the next tick lastPlayStatus
	 * is 1, so it is not restarted. A move from buffering (2) to playing also restarts it.
	 */
	public void onEventMainThread(String msg){
		if(RadioMgr.isPlaying()) {
            playStatus.setText("播放正在进行");
            playBtn.setBackgroundResource(R.drawable.tradio_radio_pause);

            if (lastPlayStatus!=1)
            	isAnimateSwitch = true;
            if (operatingAnim != null && isAnimateSwitch) {
            	isAnimateSwitch = false;
            	playImage.clearAnimation();
            	playImage.startAnimation(operatingAnim);
            }
            lastPlayStatus = 1;
        } else if(RadioMgr.isPrepared()) {
        	playStatus.setText("正在缓冲");
            playBtn.setBackgroundResource(R.drawable.tradio_radio_pause);

            isAnimateSwitch = false;
            lastPlayStatus = 2;
        } else {
            playStatus.setText("播放已暂停");
            playBtn.setBackgroundResource(R.drawable.tradio_radio_play);

            if (lastPlayStatus!=3)
            	isAnimateSwitch = true;
            if (operatingAnim != null && isAnimateSwitch) {
            	isAnimateSwitch = false;
            	playImage.clearAnimation();
            }
            lastPlayStatus = 3;
        }
	}
	
	private int lastPlayStatus = 0;
	private boolean isFirst = true;
	/**
	 * Starts the rotation and shows the panel whenever the animation is loaded, whatever the
	 * player state. onResume reaches this through refreshDatas.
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
	
	@Override
	public void onPause(){
		super.onPause();
		
		// Stops the rotation while the screen is hidden. onResume starts it again through
		// refreshDatas.
		if (operatingAnim != null) {
			playImage.clearAnimation();
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		refreshDatas();
	}

	final void refreshDatas(){
		if(news != null && !TextUtils.isEmpty(news.getImgUrl())){
            // Binds the radio image as a centre-cropped circle 120 dp across, converted to pixels
            // for this screen.
            ImageManager.bindCircleImageCenterCrop(playImage, news.getImgUrl(), DensityUtil.dip2px(RadioNewBrowserActivity.this, 120), 1);
		}
		playAnimate();
		
		refreshCommentNum();

		// Empty names or remarks leave the previous text in place. This matters when prev or next
		// switches to a radio with missing fields.
		if (!TextUtils.isEmpty(news.getName()))
			this.titleText.setText(news.getName());
		if (!TextUtils.isEmpty(news.getRemark()))
			this.descText.setText(news.getRemark());
	}
	
	@Override
	protected void onDestroy(){
		EventBus.getDefault().unregister(this);
		
		if (timer!=null) 
			timer.cancel();
		
		// The preference defaults to true, and in that case playback continues after the screen
		// closes. Only a stored false releases the player here.
		if (!SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_CLOSE, true))
			RadioMgr.release();

		instance = null;
		
		super.onDestroy();		
	}
	
	   private static RadioFinishListener finishListener;
		@Override
		public void finish(){
			// The finish listener is told after super.finish(), so it sees a screen that is
			// already finishing.
			super.finish();
			
			if (finishListener!=null)
				finishListener.finish(this);
		}
		
		public static void setFinishListener(RadioFinishListener listener){
			finishListener = listener;
		}
		
		public static interface RadioFinishListener{
			public void finish(Context fromCtx);
		}

		public static interface ReplaceListener{
			public void open(Radio radio, Context fromCtx);
		}
		
		@Override
		public String getStatType() {
			return "radio_browser";
		}

		@Override
		public String getStatValue() {
			
			// Reports "id-name" for the current radio, or "radionew" when no radio was loaded.
			return news == null ? "radionew" : news.getId() + "-" + news.getName();
		}
}
