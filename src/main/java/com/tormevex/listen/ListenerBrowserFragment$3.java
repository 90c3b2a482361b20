/*
 * Click handler for the phonetic spelling. It makes the same playVoice call as the read button, so
 * the two should be changed together.
 */
package com.tormevex.listen;

import android.view.View;

/**
 * Tapping the phonetic spelling of the word card speaks the word, as the read button does.
 */
class ListenerBrowserFragment$3 implements View.OnClickListener {

    final ListenerBrowserFragment fragment;

    ListenerBrowserFragment$3(ListenerBrowserFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        // speakRUrl is read again on every click.
        fragment.playVoice(fragment.speakRUrl);
    }
}
