/*
 * Previous-button handler. ListenMgr moves its own position and returns the article; the fragment
 * only shows it.
 */
package com.tormevex.listen;

import android.view.View;

import com.tormevex.ebase.data.ListenActicle;

/**
 * Previous button: the article before the current one in the play model's order.
 */
class ListenerBrowserFragment$8 implements View.OnClickListener {

    final ListenerBrowserFragment fragment;

    ListenerBrowserFragment$8(ListenerBrowserFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        ListenActicle la = ListenMgr.playPrev();
        // A null result leaves the fragment showing the article it already has.
        if (la != null) {
            fragment.changeListen(la);
        }
    }
}
