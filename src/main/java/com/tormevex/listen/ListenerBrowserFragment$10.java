/*
 * Click listener for the list button. It opens the menu file list for the current article through
 * ListenForwardHelper, passing the article's menu id, its menu name and null.
 */
package com.tormevex.listen;

import android.view.View;

class ListenerBrowserFragment$10 implements View.OnClickListener {

    final ListenerBrowserFragment fragment;

    ListenerBrowserFragment$10(ListenerBrowserFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        ListenForwardHelper.toListenListFileActivity(fragment.getActivity(), fragment.news.getMenuId(), fragment.news.getMenuName(), null);
    }
}
