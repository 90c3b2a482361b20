/*
 * A ViewPager whose touch handling depends on one flag. When the flag is off, neither interception
 * nor touches on the pager move a page.
 */
package com.tormevex.listenline;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off; pages then change only through setCurrentItem.
 */
public class NoScrollViewPager extends ViewPager {

    /**
     * True by default, so the pager swipes like a plain ViewPager until setScrollble(false) is
     * called.
     */
    private boolean scrollble = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollble(boolean scrollble) {
        this.scrollble = scrollble;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets child views keep their touches, so buttons on a page still work
        // while swiping is off.
        return scrollble && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Not consuming the event also means the pager receives none of that gesture's later
        // events.
        return scrollble && super.onTouchEvent(ev);
    }
}
