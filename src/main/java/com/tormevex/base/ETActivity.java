/*
 * Base screen that tints the status bar and reports each lifecycle step to StatGraph, with
 * MobclickAgent also told of resume and pause. onCreate colours the bar first. Each later callback
 * runs the superclass step before the matching StatGraph call. On destroy, getStatType,
 * getStatValue and getStatMap supply a type, value and map to StatGraph.doPageEnd, and subclasses
 * override them to attach their own data. Swipe-to-go-back comes from SwipeBackActivity.
 */
package com.tormevex.base;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tormevex.stat.graph.StatGraph;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ETActivity extends SwipeBackActivity {
    private SystemBarTintManager tintManager;
	protected void onCreate(Bundle savedInstanceState) {
		// Runs ahead of super.onCreate, so the window is already coloured when subclass code that
		// follows super, such as setContentView, runs.
		setStatusColor();
		super.onCreate(savedInstanceState);
		StatGraph.doPageStart(this);
	}

	
	public void finish() {
		super.finish();
	}

	@SuppressLint("NewApi")
	public void setStatusColor(){
		// API 21 and up sets the colour on the window directly. API 19 and 20 (for example SDK 20)
		// take the else branch: the bars become translucent and SystemBarTintManager paints the
		// colour behind the status bar. Below 19 the bar is left as it is.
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
        // Exceptions from the analytics call are caught and dropped, so the resume still
        // completes.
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
        // The getStat hooks are read only here, after the superclass teardown.
        StatGraph.doPageEnd(this, getStatType(), getStatValue(), getStatMap());
    }

    /**
     * Default empty type. Override to give doPageEnd a page-specific value.
     */
    public String getStatType() {
        return "";
    }

    public String getStatValue() {
        return "";
    }

    /**
     * A new empty map is built on each call, so nothing carries over between pages.
     */
    public Map<String, Object> getStatMap() {
        return new HashMap<String, Object>();
    }

	/**
	 * Usable as a layout onClick handler; it only calls finish().
	 */
	public void loginBack(View v) {
		finish();
	}
}
