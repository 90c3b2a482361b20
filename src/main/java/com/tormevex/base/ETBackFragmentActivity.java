/*
 * Abstract swipe-back base for screens that colour the status bar in onCreate and report lifecycle
 * steps to StatGraph and MobclickAgent. Each callback calls its superclass first, then StatGraph.
 * onDestroy ends the page with only the activity, since this class has no getStat hooks. The back
 * key is handled in onKeyDown. check reads a response map's "code" entry to decide success, and
 * getIdentity names the concrete subclass.
 */
package com.tormevex.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tormevex.stat.graph.StatGraph;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class ETBackFragmentActivity extends SwipeBackActivity {
    private SystemBarTintManager tintManager;
	public void loginBack(View v) {
		finish();
	}

    @SuppressLint("NewApi")
    public void setStatusColor(){
        // SDK 21 and up colours the bar directly. SDK 19–20 sets translucent flags and uses
        // SystemBarTintManager. Below 19 nothing is done.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            if (android.os.Build.VERSION.SDK_INT > 20) {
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
    protected void onCreate(Bundle savedInstanceState) {
        // Colouring happens before super.onCreate, so the window is set up before subclass content
        // is added.
        setStatusColor();
        super.onCreate(savedInstanceState);
        StatGraph.doPageStart(this);
    }

    protected void onRestart() {
        super.onRestart();
        StatGraph.doPageRestart(this);
    }

    protected void onResume() {
        super.onResume();
        StatGraph.doPageResume(getClass().getSimpleName(), this);
        // A failing analytics call is ignored so resume continues.
        try {
            MobclickAgent.onResume(this);
        } catch (Exception e) {
        }
    }

    protected void onPause() {
        super.onPause();
        StatGraph.doPagePause(this);
        try {
            MobclickAgent.onPause(this);
        } catch (Exception e) {
        }
    }

    protected void onStop() {
        super.onStop();
        StatGraph.doPageStop(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Single-argument form: no type, value or map is passed.
        StatGraph.doPageEnd(this);
    }

    public void finish() {
        super.finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and reports the key as consumed. Any other key returns false,
        // meaning unhandled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;

            default:
                return false;
        }
    }

    /**
     * A map without "code" counts as success. A present code must be an Integer, or the cast
     * throws. For example, code 200 gives true and code 404 gives false.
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
     * Fully qualified name of the runtime subclass, so each screen type gets a distinct identity.
     */
    public String getIdentity() {
        return this.getClass().getName();
    }
}
