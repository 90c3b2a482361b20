/*
 * Builds a menu fragment that sends each button to another screen, shows the logged-in user's name
 * and an unread-message badge, and keeps a close-timer label current. onCreateView inflates the
 * layout, wires the buttons and starts a timer that refreshes the label once a second through the
 * handler. onDestroyView cancels that timer. onResume sets the login text and, when the user has
 * an openId, shows the local unread count right away, then fetches new messages and counts again
 * once they arrive.
 */
package com.calmetra.tingli;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.tormevex.base.ForwardHelper;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.market.MarketHelper;
import com.tormevex.ebase.basic.SystemSettingDataMan;
import com.tormevex.ebase.basic.TimerSettingUtils;
import com.tormevex.listen.ListenForwardHelper;
import com.tormevex.msg.MsgDataMan;
import com.tormevex.msg.MsgForwardHelper;
import com.tormevex.msg.MsgSQLDataMan;
import com.tormevex.rwordbook.WordBookForwardHelper;
import com.tormevex.settings.SettingNavigator;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserForwardHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Timer;
import java.util.TimerTask;

public class SettingsFragment extends Fragment {

	private IWXAPI api;
	private View timerBtn;
	View favoriteBtn;
	View favoriteWordBtn;
	private TextView msgNum, timerText, loginText;
	/**
	 * Controls the message refresh in onResume. Nothing in this class sets it to false, so the
	 * refresh runs on every resume.
	 */
	private boolean firstFlag = true;

	/**
	 * The handler is bound to the looper of the thread that creates the fragment, and the timer's
	 * task posts its label updates there.
	 */
	Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settingfragment, container, false);

		loginText = (TextView) view.findViewById(R.id.loginText);
		view.findViewById(R.id.loginBtn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// With no logged-in user the button opens the login screen; otherwise it
						// opens the profile editor.
						if (UserDataMan.getUserDataMan().getUser() == null) {
							UserForwardHelper.toLoginActivity(getActivity());
						} else {
							UserForwardHelper.toUserEditActivity(getActivity());
						}
					}
				});

		view.findViewById(R.id.marketBtn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the message list.
						MsgForwardHelper.toMsgListActivity(getActivity());
					}
				});
		view.findViewById(R.id.settingItemBtn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						ForwardHelper.toSettingListActivity(getActivity());
					}
				});
		view.findViewById(R.id.favorBtn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						ListenForwardHelper.toListenFavorListActivity(getActivity());
					}
				});
		view.findViewById(R.id.favorMenuBtn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						ForwardHelper.toMyTataMenuFavorActivity(getActivity());
					}
				});
		view.findViewById(R.id.downloadBtn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						ListenForwardHelper.toListenDownloadListActivity(getActivity(), 1L, "");
					}
				});

		view.findViewById(R.id.wordbookBtn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						WordBookForwardHelper.toWordBookTabActivity(getActivity());
					}
				});
		view.findViewById(R.id.goodBtn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						MarketHelper.openMarket(getActivity());
					}
				});
		view.findViewById(R.id.feedBtn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						SettingNavigator.showAdvice(getActivity());
					}
				});
		timerBtn = view.findViewById(R.id.timerBtn);
		timerBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The timer button and the timer label open the same close-timer dialog.
				TimerSettingUtils.showTimerSettingDialog(getActivity());
			}
		});
		timerText = (TextView) view.findViewById(R.id.timerText);
		timerText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TimerSettingUtils.showTimerSettingDialog(getActivity());
			}
		});
		msgNum = (TextView) view.findViewById(R.id.msgNum);

		// Creates the WeChat API handle from the app id held in UserConfig.
		api = WXAPIFactory.createWXAPI(getActivity(), UserConfig.WX_APP_ID,
				false);
		// refresh the close-timer label every second on the UI thread
		timer = new Timer();
		// The delay of 0 and the period of 1000 ms refresh the label once right away and then
		// every second. TimerTask runs on the Timer's own background thread, so the view update is
		// posted to the handler.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						refreshTimerSetting();
					}
				});
			}
		}, 0, 1000);

		return view;
	}

	/**
	 * The timer is created again in each onCreateView and cancelled in onDestroyView, so every
	 * view has its own timer.
	 */
	private Timer timer;

	final void refreshTimerSetting() {
		// A null close time means no timer is set, and the label then falls back to its fixed
		// default text.
		String ret = SystemSettingDataMan.getDataMan().getSettingCloseTime();
		if (ret != null) {
			timerText.setText(ret);
		} else {
			timerText.setText("定时关闭");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the once-a-second refresh once the view it updates has been destroyed.
		timer.cancel();
	}

	@Override
	public void onResume() {
		super.onResume();
		User user = UserDataMan.getUserDataMan().getUser();
		// Shows the user's nickname when someone is logged in and the login prompt otherwise.
		loginText.setText(user == null ? "登录" : user.getNickname());
		if (firstFlag) {
			// Messages are keyed by openId; without a logged-in user with one, the badge is hidden.
			if (user != null && !TextUtils.isEmpty(user.getOpenId())) {
				refreshUnReadedMsgNum(user.getOpenId());
				refreshNewsMsg(user.getOpenId());
			} else {
				msgNum.setVisibility(View.GONE);
			}
		}
	}

	private void refreshNewsMsg(final String openid) {
		// Fetches new messages of type "listen", then counts the unread ones again on success. A
		// failure keeps the count already shown.
		MsgDataMan.getDataMan().receiveMsgsFromUI("listen",
				new HttpModuleHandleListener() {

					@Override
					public void onFail(Object modulebean, String errormsg) {
					}

					@Override
					public void onComplete(Object result, Object modulebean) {
						refreshUnReadedMsgNum(openid);
					}
				});
	}

	final void refreshUnReadedMsgNum(String openid) {
		int num = MsgSQLDataMan.getDbDataManager().getUnReadedMsgNum(openid);
		// Counts below 1 hide the badge, yet the text is still set. For example, 0 leaves a hidden
		// badge reading "0", and 3 shows a badge reading "3".
		if (num < 1) {
			msgNum.setVisibility(View.GONE);
		} else {
			msgNum.setVisibility(View.VISIBLE);
		}
		msgNum.setText(String.valueOf(num));
	}

	public void toWordbook(View v) {
		WordBookForwardHelper.toWordBookActivity(getActivity());
	}

	@SuppressLint("NewApi")
	public void setOverScrollMode(HorizontalScrollView hScrollView) {
		// Turns off the overscroll effect on the given scroll view.
		hScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

}
