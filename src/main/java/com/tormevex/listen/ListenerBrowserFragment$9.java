/*
 * Next-button handler. ListenMgr moves its own position and returns the article; the fragment only
 * shows it.
 */
package com.tormevex.listen;

import android.view.View;

import com.tormevex.ebase.data.ListenActicle;

/**
 * Next button: the article after the current one in the play model's order.
 */
class ListenerBrowserFragment$9 implements View.OnClickListener {

    final ListenerBrowserFragment fragment;

    ListenerBrowserFragment$9(ListenerBrowserFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        ListenActicle la = ListenMgr.playNext();
        // A null result leaves the fragment showing the article it already has.
        if (la != null) {
            fragment.changeListen(la);
        }
    }
}
