/*
 * Base screen on plain Activity, so there is no swipe-to-go-back, that colours the status bar in
 * onCreate. It reports each lifecycle step to StatGraph after the superclass step. MobclickAgent
 * also hears resume and pause, and its exceptions are ignored. On destroy, getStatType,
 * getStatValue and getStatMap feed StatGraph.doPageEnd, and subclasses can override them.
 */
package com.tormevex.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tormevex.stat.graph.StatGraph;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ETNoBackActivity extends Activity {
    private SystemBarTintManager tintManager;

	protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the window is coloured before subclass layout is inflated.
        setStatusColor();
		super.onCreate(savedInstanceState);
		StatGraph.doPageStart(this);
	}

	
	public void finish() {
		super.finish();
	}

	@SuppressLint("NewApi")
	public void setStatusColor(){
		// API 21+ uses the window's own status-bar colour. On 19–20 (for example 19), translucent
		// flags plus SystemBarTintManager give the tint. Older versions skip both.
		if (Build.VERSION.SDK_INT >= 19) {
			if (Build.VERSION.SDK_INT > 20) {
				getWindow().setStatusBarColor(getResources().getColor(R.color.main_statusbar_color));
			} else {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				tintManager = new SystemBarTintManager(this);
				tintManager.setStatusBarTintColor(getResources().getColor(R.color.main_statusbar_color));
				tintManager.setStatusBarTintEnabled(true);
			}
		}
	}

    protected void onResume() {
        super.onResume();
        StatGraph.doPageResume(getClass().getSimpleName(), this);
        // Exceptions from analytics are dropped so resume proceeds.
        try {
            MobclickAgent.onResume(this);
        } catch (Exception e) {
        }
    }
    protected void onRestart() {
        super.onRestart();
        StatGraph.doPageRestart(this);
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
        // Collects the overridable stat values once, at teardown.
        StatGraph.doPageEnd(this, getStatType(), getStatValue(), getStatMap());
    }

    public String getStatType() {
        return "";
    }

    public String getStatValue() {
        return "";
    }

    /**
     * Default payload is a new empty map on each call.
     */
    public Map<String, Object> getStatMap() {
        return new HashMap<String, Object>();
    }

	/**
	 * onClick-style handler that finishes the screen.
	 */
	public void loginBack(View v) {
		finish();
	}
}
