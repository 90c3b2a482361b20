// Stand-in for com.tormevex.stat.graph.StatGraph, the in-house page/event analytics SDK (not
// available): a plain no-op; nothing is recorded or sent.
package com.tormevex.stat.graph;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class StatGraph {

    public static void doPageStart(Activity activity) {
    }

    public static void doPageRestart(Activity activity) {
    }

    public static void doPageResume(String pageName, Activity activity) {
    }

    public static void doPagePause(Activity activity) {
    }

    public static void doPageStop(Activity activity) {
    }

    public static void doPageEnd(Activity activity) {
    }

    public static void doPageEnd(Activity activity, String type, String value, Map<String, Object> extra) {
    }

    @SuppressWarnings("rawtypes")
    public static void doPageStat(Context context, String event, String value, Map extra) {
    }

    public static void setUser(String openId, String loginType, String nick) {
    }
}
