/*
 * Takes the word player's prepared callback and does nothing with it, so this listener never
 * changes playback.
 */
package com.tormevex.listen;

import android.media.MediaPlayer;

/**
 * The word sound needs nothing more once prepared; AudioMgr starts it.
 */
class ListenerBrowserFragment$13 implements MediaPlayer.OnPreparedListener {

    final ListenerBrowserFragment fragment;

    ListenerBrowserFragment$13(ListenerBrowserFragment fragment) {
        this.fragment = fragment;
    }

    public void onPrepared(MediaPlayer mp) {
    }
}
