/*
 * Started service that pauses or starts playback through ListenMgr according to the "type" extra
 * of each command intent, and stops playback when destroyed; binding returns null.
 */
package com.tormevex.listen;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class ListenService extends Service {
	
	Handler handler = new Handler();
	
	
	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Intents with no extras, including a null restart intent, carry no command and only get
		// the default result.
		if(intent == null || intent.getExtras() == null){
			return super.onStartCommand(intent, flags, startId);
		}
		
		String type = intent.getExtras().getString("type");
		if("play_pause".equals(type)){
			ListenMgr.mp.pause();
		}else if("play_start".equals(type)){
			String file = intent.getExtras().getString("play_file");
			// A start command without a file is ignored.
			if(file != null){
				ListenMgr.play(file);
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		ListenMgr.stop();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

}
