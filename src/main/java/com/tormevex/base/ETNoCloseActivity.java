/*
 * Base screen on plain Activity, with no swipe-back and no status colouring, that reports
 * lifecycle steps to StatGraph and MobclickAgent. onDestroy passes getStatType, getStatValue and
 * getStatMap to StatGraph.doPageEnd. superFinish lets subclasses reach Activity.finish past any
 * finish override of their own.
 */
package com.tormevex.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tormevex.stat.graph.StatGraph;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ETNoCloseActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatGraph.doPageStart(this);
	}


    protected void onResume() {
        super.onResume();
        // The page is labelled by its simple class name.
        StatGraph.doPageResume(getClass().getSimpleName(), this);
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
        // Subclasses override the three getStat methods to attach data here.
        StatGraph.doPageEnd(this, getStatType(), getStatValue(), getStatMap());
    }

    public String getStatType() {
        return "";
    }

    public String getStatValue() {
        return "";
    }

    /**
     * A fresh empty map is the default on each call.
     */
    public Map<String, Object> getStatMap() {
        return new HashMap<String, Object>();
    }

	@TargetApi(19)
	private static void setTranslucentStatus(Activity activity, boolean on) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	public void finish() {
		super.finish();
	}

	/**
	 * super.finish here always resolves to Activity.finish, so a subclass that overrides finish
	 * can still close the screen through this method.
	 */
	public void superFinish(){
		super.finish();
	}

	public void loginBack(View v) {
		finish();
	}

	/**
	 * Returns the full name of the runtime class.
	 */
	public String getIdentity() {
		return this.getClass().getName();
	}

}
