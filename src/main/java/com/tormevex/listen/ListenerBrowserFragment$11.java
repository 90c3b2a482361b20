/*
 * Steps the play model on each tap: ListenDataMan advances the model and shows its tip, and this
 * listener sets the button icon for the value returned. The fragment reference is held but not
 * read here.
 */
package com.tormevex.listen;

import android.view.View;
import android.widget.ImageView;

/**
 * Play model button: single repeat (0), list loop (1), shuffle (2), then back to 0; the button
 * shows the new model.
 */
class ListenerBrowserFragment$11 implements View.OnClickListener {

    final ListenerBrowserFragment fragment;
    final ImageView playModelBtn;

    ListenerBrowserFragment$11(ListenerBrowserFragment fragment, ImageView playModelBtn) {
        this.fragment = fragment;
        this.playModelBtn = playModelBtn;
    }

    public void onClick(View v) {
        // The icon follows the value returned, which is the model after the change, not the one
        // before.
        int playModel = ListenDataMan.getListenDataMan().changePlayModelAndTip();
        if (0 == playModel) {
            playModelBtn.setImageResource(R.drawable.listen_play_single_circle_white);
        } else if (1 == playModel) {
            playModelBtn.setImageResource(R.drawable.listen_liebiao_xunhuan_white);
        } else if (2 == playModel) {
            playModelBtn.setImageResource(R.drawable.listen_suiji_white);
        }
    }
}
