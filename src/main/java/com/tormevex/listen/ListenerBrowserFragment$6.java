/*
 * The icon changes when a drag starts and the seek happens when it ends; nothing is done while
 * dragging.
 */
package com.tormevex.listen;

import android.widget.SeekBar;

/**
 * Dragging the seek bar (0..400) shows the play icon; letting go seeks the player there.
 */
class ListenerBrowserFragment$6 implements SeekBar.OnSeekBarChangeListener {

    final ListenerBrowserFragment fragment;

    ListenerBrowserFragment$6(ListenerBrowserFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Moves during a drag are ignored, so the player seeks only once, when the thumb is released.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        fragment.playBtn.setImageResource(R.drawable.listen_play);
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // Passes the bar's own progress value to ListenMgr.playTo without converting it.
        ListenMgr.playTo(fragment.getActivity(), seekBar.getProgress());
    }
}
