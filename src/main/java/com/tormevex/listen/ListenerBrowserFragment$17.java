/*
 * Connects the word lookup to the fragment's word card; a successful call passes the map's entry
 * straight to showWordQuery.
 */
package com.tormevex.listen;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.rtranslate.WordQuery;

import java.util.Map;

/**
 * The word lookup's answer, a map holding the WordQuery under "wordResult", goes onto the word
 * card; a failed lookup leaves the card as it is.
 */
class ListenerBrowserFragment$17 implements HttpModuleHandleListener {

    final ListenerBrowserFragment fragment;

    ListenerBrowserFragment$17(ListenerBrowserFragment fragment) {
        this.fragment = fragment;
    }

    public void onComplete(Object key, Object data) {
        // Casts data to a Map without checking; when there is no "wordResult" key, showWordQuery
        // gets null.
        fragment.showWordQuery((WordQuery) ((Map) data).get("wordResult"));
    }

    public void onFail(Object key, String msg) {
    }
}
