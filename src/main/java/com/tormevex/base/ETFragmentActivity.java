/*
 * Abstract swipe-back base that reports every lifecycle step to StatGraph, with MobclickAgent also
 * told of resume and pause. No status-bar colouring is done. onDestroy ends the page with only the
 * activity. The back key finishes the screen, and check interprets a response map's "code" entry.
 */
package com.tormevex.base;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.tormevex.stat.graph.StatGraph;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class ETFragmentActivity extends SwipeBackActivity {
	public void loginBack(View v) {
		finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatGraph.doPageStart(this);
	}

	protected void onRestart() {
		super.onRestart();
		StatGraph.doPageRestart(this);
	}

	protected void onResume() {
		super.onResume();
        // The simple class name labels the page for StatGraph.
        StatGraph.doPageResume(getClass().getSimpleName(), this);
        try {
        	MobclickAgent.onResume(this);
        } catch (Exception e) {
        }
	}

	protected void onPause() {
		super.onPause();
        StatGraph.doPagePause(this);
		try{
        	MobclickAgent.onPause(this);
        }catch(Exception e){}
	}

	protected void onStop() {
		super.onStop();
		StatGraph.doPageStop(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		StatGraph.doPageEnd(this);
	}


	public void finish() {
		super.finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and returns true. Other keys return false, so they are reported
		// as not handled.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;

		default:
			return false;
		}
	}

	/**
	 * A missing "code" means success. Otherwise only an Integer equal to 200 passes; for example,
	 * 500 returns false.
	 */
	public boolean check(Map<String, Object> map) {
		Object o = map.get("code");
		if (o != null) {
			int code = (Integer) o;
			String info = (String) map.get("msg");
			if (code != 200) {

				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the full class name of the concrete subclass.
	 */
	public String getIdentity() {
		return this.getClass().getName();
	}
}
