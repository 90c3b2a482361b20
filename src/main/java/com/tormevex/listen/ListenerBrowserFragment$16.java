/*
 * Places the word card and the query icon from the tap fractions kept in the fragment, using sizes
 * that exist only after layout.
 */
package com.tormevex.listen;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.tormevex.base.util.DensityUtil;

/**
 * Once the word card is laid out, it is placed just under the tapped point (x and y are fractions
 * of the WebView's width and height), kept inside the screen, with the query icon at the point;
 * then the listener removes itself.
 */
class ListenerBrowserFragment$16 implements ViewTreeObserver.OnGlobalLayoutListener {

    final ListenerBrowserFragment fragment;

    ListenerBrowserFragment$16(ListenerBrowserFragment fragment) {
        this.fragment = fragment;
    }

    public void onGlobalLayout() {
        // Removed first, so the listener runs only once, even when the parsing below fails.
        fragment.wordCatchBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        float x;
        float y;
        try {
            x = Float.parseFloat(fragment.x) * fragment.mWebView.getWidth();
            y = Float.parseFloat(fragment.y) * fragment.mWebView.getHeight();
        } catch (Exception e) {
            // When x or y is null or not a number, nothing is moved and the icon's visibility is
            // left as it was.
            return;
        }
        // The card goes 20 dp below the point. If it would pass the WebView's bottom, it goes 20
        // dp above the point instead, never above 0. For example, with height 1600, a 400-high
        // card, y 1400 and 20 dp as 60 px: 1460 > 1200, so top = 1400 - 400 - 60 = 940.
        int top = (int) y + DensityUtil.dip2px(fragment.getActivity(), 20);
        int maxTop = fragment.mWebView.getHeight() - fragment.wordCatchBar.getHeight();
        if (top > maxTop) {
            top = Math.max(0, (int) y - fragment.wordCatchBar.getHeight() - DensityUtil.dip2px(fragment.getActivity(), 20));
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) fragment.wordCatchBar.getLayoutParams();
        // The side margins are 30 raw pixels, not dp.
        lp.setMargins(30, top, 30, 0);
        fragment.wordCatchBar.setLayoutParams(lp);

        ViewGroup.MarginLayoutParams iconLp = (ViewGroup.MarginLayoutParams) fragment.queryIcon.getLayoutParams();
        iconLp.setMargins((int) x, (int) y, 0, 0);
        fragment.queryIcon.setLayoutParams(iconLp);
        fragment.queryIcon.setVisibility(android.view.View.VISIBLE);
    }
}
