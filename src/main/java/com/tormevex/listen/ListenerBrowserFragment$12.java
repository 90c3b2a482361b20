/*
 * Each time the timer runs, posts a fixed String on the default EventBus for the fragment to
 * receive.
 */
package com.tormevex.listen;

import java.util.TimerTask;

import de.greenrobot.event.EventBus;

/**
 * The once-a-second tick: a String event that the fragment's onEventMainThread(String) takes on
 * the main thread.
 */
class ListenerBrowserFragment$12 extends TimerTask {

    final ListenerBrowserFragment fragment;

    ListenerBrowserFragment$12(ListenerBrowserFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * run executes on the Timer's thread, so it only posts the event and touches no views.
     */
    public void run() {
        EventBus.getDefault().post("progess refresh");
    }
}
