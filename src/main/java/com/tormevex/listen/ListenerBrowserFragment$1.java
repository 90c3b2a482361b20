/*
 * Click listener for the catch-tips panel. It hides that panel, the word catch bar and the query
 * icon, since 8 is View.GONE, which closes the word lookup.
 */
package com.tormevex.listen;

import android.view.View;

class ListenerBrowserFragment$1 implements View.OnClickListener {

    final ListenerBrowserFragment fragment;

    ListenerBrowserFragment$1(ListenerBrowserFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        fragment.bgCatchPanel.setVisibility(8);
        fragment.wordCatchBar.setVisibility(8);
        fragment.queryIcon.setVisibility(8);
    }
}
