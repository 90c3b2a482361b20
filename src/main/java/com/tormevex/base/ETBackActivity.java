/*
 * Swipe-back base screen with the same lifecycle reporting as ETActivity. Each callback runs its
 * superclass step and then the matching StatGraph call, and MobclickAgent is told of resume and
 * pause. onDestroy sends getStatType, getStatValue and getStatMap to StatGraph.doPageEnd. Here
 * onCreate does not call setStatusColor, so the status bar keeps its default colour unless a
 * subclass calls it.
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

public  class ETBackActivity extends SwipeBackActivity {
    private SystemBarTintManager tintManager;
	/**
	 * Only starts page tracking; no status-bar colouring happens here.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatGraph.doPageStart(this);
	}

	
	public void finish() {
		super.finish();
	}

	@SuppressLint("NewApi")
	public void setStatusColor(){
		// API 21 and up sets the colour directly. API 19 or 20 makes both bars translucent and
		// lets SystemBarTintManager draw the colour. Earlier versions are untouched.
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
        // Analytics exceptions are swallowed so onResume always finishes its work.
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
        // As in onResume, an analytics failure is ignored so the pause is not interrupted.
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
        // Subclass overrides of the three getStat methods are what reach StatGraph here.
        StatGraph.doPageEnd(this, getStatType(), getStatValue(), getStatMap());
    }

    public String getStatType() {
        return "";
    }

    public String getStatValue() {
        return "";
    }

    /**
     * Each call returns a fresh empty map as the default payload.
     */
    public Map<String, Object> getStatMap() {
        return new HashMap<String, Object>();
    }

	/**
	 * Layout onClick target that simply closes the screen.
	 */
	public void loginBack(View v) {
		finish();
	}
}
