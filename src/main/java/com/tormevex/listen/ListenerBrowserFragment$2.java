/*
 * Click handler for the word card's read button; it passes the fragment's speakRUrl to playVoice.
 */
package com.tormevex.listen;

import android.view.View;

/**
 * The read button of the word card speaks the looked-up word.
 */
class ListenerBrowserFragment$2 implements View.OnClickListener {

    final ListenerBrowserFragment fragment;

    ListenerBrowserFragment$2(ListenerBrowserFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        // The field is read at click time, not when the listener is built, so later changes to it
        // are followed.
        fragment.playVoice(fragment.speakRUrl);
    }
}
