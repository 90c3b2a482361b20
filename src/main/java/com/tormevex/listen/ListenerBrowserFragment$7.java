/*
 * Play-button handler that picks one of three actions from ListenMgr's state.
 */
package com.tormevex.listen;

import android.view.View;

/**
 * Play button: pauses while playing; otherwise starts the article when there is no player yet, or
 * resumes the player.
 */
class ListenerBrowserFragment$7 implements View.OnClickListener {

    final ListenerBrowserFragment fragment;

    ListenerBrowserFragment$7(ListenerBrowserFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        // Checked before mp, so a player that is already playing is paused. A null mp means
        // nothing has been loaded, so the fragment's article starts from the beginning.
        if (ListenMgr.isPlaying()) {
            fragment.pausePlay();
        } else if (ListenMgr.mp == null) {
            ListenMgr.startPlay(fragment.getActivity(), fragment.news);
        } else {
            fragment.startPlay();
        }
    }
}
