/*
 * Opens the word-book detail screen for the word fixed when the listener is created, with the
 * fragment's activity as the context.
 */
package com.tormevex.listen;

import android.view.View;

import com.tormevex.rtranslate.WordQuery;
import com.tormevex.rwordbook.WordBookDetailActivity;

/**
 * The word card's more button opens the word's full entry.
 */
class ListenerBrowserFragment$15 implements View.OnClickListener {

    final ListenerBrowserFragment fragment;
    final WordQuery wordQuery;

    ListenerBrowserFragment$15(ListenerBrowserFragment fragment, WordQuery wordQuery) {
        this.fragment = fragment;
        this.wordQuery = wordQuery;
    }

    public void onClick(View v) {
        // getActivity is read at tap time, so it returns null if the fragment is no longer
        // attached by then.
        WordBookDetailActivity.open(wordQuery.getWord(), fragment.getActivity());
    }
}
