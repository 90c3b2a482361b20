/*
 * Click handler for the word-catch button. The stored preference is the only state; each click
 * flips it.
 */
package com.tormevex.listen;

import android.view.View;

import com.tormevex.base.http.SuperDataMan;

/**
 * Turns word catching on or off (the CATCH_WORD setting), shows it on the button and injects the
 * page scripts again so the page takes the new setting.
 */
class ListenerBrowserFragment$5 implements View.OnClickListener {

    final ListenerBrowserFragment fragment;

    ListenerBrowserFragment$5(ListenerBrowserFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        // The stored value defaults to true, so on a fresh install the first click turns catching
        // off.
        boolean catchWord = !SuperDataMan.getPref(SuperDataMan.CATCH_WORD, true);
        SuperDataMan.savePref(SuperDataMan.CATCH_WORD, catchWord);
        if (catchWord) {
            fragment.catchSwitchBtn.setImageResource(R.drawable.listen_openword);
        } else {
            fragment.catchSwitchBtn.setImageResource(R.drawable.listen_closeword);
        }
        // Runs after the preference is saved and the icon has changed, and reinjects into the
        // fragment's current WebView.
        fragment.loadInitial(fragment.mWebView);
    }
}
