/*
 * On each tap, passes the word and its query result to the fragment's toggleWordBarStatus. Both
 * are fixed when the listener is created, so each word card needs its own listener.
 */
package com.tormevex.listen;

import android.view.View;

import com.tormevex.rtranslate.WordQuery;

/**
 * The word card's add button puts the word in the word book, or takes it out when it is there.
 */
class ListenerBrowserFragment$14 implements View.OnClickListener {

    final ListenerBrowserFragment fragment;
    final WordQuery wordQuery;

    ListenerBrowserFragment$14(ListenerBrowserFragment fragment, WordQuery wordQuery) {
        this.fragment = fragment;
        this.wordQuery = wordQuery;
    }

    public void onClick(View v) {
        fragment.toggleWordBarStatus(wordQuery.getWord(), wordQuery);
    }
}
