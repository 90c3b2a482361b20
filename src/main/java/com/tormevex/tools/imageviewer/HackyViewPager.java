/*
 * Wraps both touch entry points of ViewPager. An IllegalArgumentException from either is turned
 * into a return of false, so that event is neither intercepted nor used for paging. The next event
 * goes through as usual, so one bad event does not end the gesture or crash the viewer.
 */
package com.tormevex.tools.imageviewer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The viewer's pager. A pinch that starts on one page and ends with a pointer the pager never saw
 * makes ViewPager throw "pointerIndex out of range"; such an event is dropped instead.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
