/*
 * Lazily created singleton whose transfer writes one debug log line under the "monitor" tag and
 * sends nothing over the network. For example, transfer("42", "click") logs "click:42".
 */
package com.tormevex.base.http;

import android.util.Log;

/**
 * Stand-in for the ad and analytics monitor: an impression or click of an ad creative (or an app
 * download) is only logged, nothing is sent.
 */
public class MonitorDataMan {
    private static MonitorDataMan dataMan;

    private MonitorDataMan() {
    }

    public static synchronized MonitorDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new MonitorDataMan();
        }
        return dataMan;
    }

    public void transfer(String id, String event) {
        Log.d("monitor", event + ":" + id);
    }
}
