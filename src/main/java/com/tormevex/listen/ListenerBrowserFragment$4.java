/*
 * A web client that handles only page completion; every other loading event keeps WebViewClient's
 * default handling.
 */
package com.tormevex.listen;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Once the article page has loaded, the page scripts are injected and the Chinese lines are shown
 * or hidden as the switch says.
 */
class ListenerBrowserFragment$4 extends WebViewClient {

    final ListenerBrowserFragment fragment;

    ListenerBrowserFragment$4(ListenerBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The scripts are injected first, then the Chinese switch is applied to the finished page.
        fragment.loadInitial(view);
        fragment.refreshChineseSwitch();
    }
}
