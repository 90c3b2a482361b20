// Stand-in for com.umeng.message.PushAgent (Umeng push SDK, not available): a plain no-op; no push
// channel is opened.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
    }

    public void disable() {
    }
}
