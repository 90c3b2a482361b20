/*
 * A start command without extras, or with an empty url, leaves playback as it is. onBind returns
 * null, so other components can start this service but cannot bind to it.
 */
package com.tormevex.tradio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

/**
 * Keeps the live stream going while the player screens come and go: each start plays the "url"
 * extra (the "radio" extra is the Radio it belongs to) through the shared RadioMgr player.
 */
public class RadioPlayService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start can arrive without an intent or without extras; such starts go to the default
		// handling untouched.
		if (intent == null || intent.getExtras() == null) {
			return super.onStartCommand(intent, flags, startId);
		}

		String url = intent.getExtras().getString("url");
		if (!TextUtils.isEmpty(url)) {
			RadioMgr.play(url);
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Stopping the service also stops the stream.
		RadioMgr.release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
