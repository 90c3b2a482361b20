/*
 * Draws one circle per pager page and a filled circle placed at the pager's fractional position.
 * setViewPager registers the view as the pager's page listener. Scroll and select callbacks update
 * currentPage and pageOffset, trigger a redraw, and are passed on to the listener from
 * setOnPageChangeListener. Width is measured from the adapter's page count, and onDraw centres the
 * circles with their centres three radii apart.
 */
package com.tormevex.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A row of page dots under a ViewPager: one circle per page in the page colour with a stroke,
 * and a filled circle that slides to the current page as the pager is swiped. Page events reach
 * the listener given to setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Circle radius in px, 3 dp by default; it drives both measure and draw.
     */
    private float radius;
    private final Paint paintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    /**
     * How far, 0..1, the swipe has moved from currentPage toward the next page.
     */
    private float pageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        paintPageFill.setStyle(Paint.Style.FILL);
        // Fully transparent by default, so onDraw skips the page fill until setPageColor gives it
        // alpha.
        paintPageFill.setColor(0x00000000);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setColor(0xFFDDDDDD);
        paintStroke.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(0xFFFFFFFF);
    }

    public void setViewPager(ViewPager view) {
        // Giving the same pager again changes nothing. A new pager first detaches this view from
        // the old one, and a pager with no adapter is refused with an exception.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        // Layout is redone because the measured width depends on the page count.
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        paintStroke.setColor(strokeColor);
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        paintStroke.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setFillColor(int fillColor) {
        paintFill.setColor(fillColor);
        invalidate();
    }

    public void setPageColor(int pageColor) {
        paintPageFill.setColor(pageColor);
        invalidate();
    }

    private int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Pulls the dot back into range if the adapter shrank below the last known page.
        if (currentPage >= count) {
            currentPage = count - 1;
        }
        // Circles are 2 radii wide with one radius between them, centred in the view.
        final float threeRadius = radius * 3;
        // E.g. 3 pages at radius 3 px: 3*6 + 2*3 = 24 px wide.
        final float contentWidth = count * 2 * radius + (count - 1) * radius;
        // left is the centre of the first circle, hence the extra radius added after centring the
        // content.
        final float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2f + radius;
        final float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        float pageFillRadius = radius;
        if (paintStroke.getStrokeWidth() > 0) {
            // The fill is inset by half the stroke width so it stays inside the stroke ring.
            pageFillRadius -= paintStroke.getStrokeWidth() / 2f;
        }
        for (int i = 0; i < count; i++) {
            float cx = left + i * threeRadius;
            if (paintPageFill.getAlpha() > 0) {
                canvas.drawCircle(cx, cy, pageFillRadius, paintPageFill);
            }
            // True only when the stroke has width, so a zero-width stroke draws no ring.
            if (pageFillRadius != radius) {
                canvas.drawCircle(cx, cy, radius, paintStroke);
            }
        }
        // E.g. currentPage 1 with offset 0.5 puts the dot halfway between circles 1 and 2, at left
        // + 4.5 radii.
        float fillX = left + (currentPage + pageOffset) * threeRadius;
        canvas.drawCircle(fillX, cy, radius, paintFill);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Same content width as onDraw plus padding; the +1 covers the float-to-int truncation.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius + 1);
        int height = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Storing position and offset on every scroll frame makes the dot track the finger.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // The offset is cleared so the dot rests exactly on the selected page.
        pageOffset = 0;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
