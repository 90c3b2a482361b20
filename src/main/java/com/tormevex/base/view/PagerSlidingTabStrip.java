/*
 * Keeps a horizontally scrolling tab row in step with a ViewPager. setViewPager registers an inner
 * page listener and builds one tab per adapter page. From then on, the listener's callbacks update
 * the shared position fields, scroll the strip and invalidate it, and onDraw reads those fields to
 * paint the indicator, underline and dividers. Each callback is then passed on to the delegate, so
 * callers register through setOnPageChangeListener rather than on the pager.
 */
package com.tormevex.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs above a ViewPager, one TextView per page showing the adapter's page title. The
 * current page's tab is drawn in the selected text colour with an indicator bar beneath it that
 * follows the swipe; tapping a tab shows its page. Tabs share out the width when they fit and
 * scroll sideways when they do not. Page events reach the listener given to
 * setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final PageListener pageListener = new PageListener();
    /**
     * Receives every page callback after the strip has handled it; it may be null.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;

    private final LinearLayout tabsContainer;
    private ViewPager pager;

    /**
     * The number of tabs at the last rebuild; the styling and drawing loops are bounded by it.
     */
    private int tabCount;
    /**
     * The page at the left of an ongoing swipe, as ViewPager reports it; together with
     * currentPositionOffset it places the indicator.
     */
    private int currentPosition = 0;
    private int selectedPosition = 0;
    /**
     * The fraction, from 0 to 1, of the way from currentPosition to the next page.
     */
    private float currentPositionOffset = 0f;

    private final Paint rectPaint;
    private final Paint dividerPaint;

    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;

    /**
     * How far, in pixels, a scrolled-to tab is kept from the strip's left edge.
     */
    private int scrollOffset;
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int tabPadding;
    private int dividerWidth;

    private int tabTextSize = 15;
    private int tabTextColor = 0xFF666666;
    private int selectedTabTextColor = 0xFF666666;

    /**
     * The last target passed to scrollTo, so repeated callbacks with the same target do not scroll
     * again.
     */
    private int lastScrollX = 0;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill viewport stretches the tab container to the strip's width when the tabs are
        // narrower, letting their weights share out the extra space. setWillNotDraw(false) is
        // needed because a ViewGroup skips onDraw by default.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        scrollOffset = dp(52);
        indicatorHeight = dp(3);
        underlineHeight = dp(1);
        dividerPadding = dp(12);
        tabPadding = dp(16);
        dividerWidth = dp(1);

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dividerWidth);
    }

    private int dp(float value) {
        // Converts dp to pixels for this display and truncates the result; for example, 52 dp at a
        // density of 2 gives 104.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // An adapter is required because the tab count and titles come from it.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // Removing the listener first keeps it from being registered twice when setViewPager is
        // called again.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /**
     * Rebuilds all tabs from the adapter and resets both positions to the pager's current item; it
     * reads pager, so setViewPager must have set it.
     */
    private void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title.toString());
        }
        currentPosition = pager.getCurrentItem();
        selectedPosition = currentPosition;
        updateTabStyles();

        // Tab left edges are known only after layout, so the scroll to the current tab waits for
        // the next global layout. The listener then unregisters itself, so it runs once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                currentPosition = pager.getCurrentItem();
                scrollToChild(currentPosition, 0);
            }
        });
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        // Inserting at position keeps tab order equal to page order; the weight of 1 lets fill
        // viewport spread spare width across the tabs.
        tabsContainer.addView(tab, position,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
                // The text size is in sp. Every tab is recoloured on each call, so this also moves
                // the highlight after a selection.
                tab.setTextColor(i == selectedPosition ? selectedTabTextColor : tabTextColor);
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        // Does nothing before any tabs exist or for a position past the last tab.
        if (tabCount == 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // Except at the very start, the target tab is held scrollOffset from the left edge. A tab
        // at 300 px with offset 0 and a scrollOffset of 104 px scrolls to 196;
        // HorizontalScrollView clamps targets outside its range.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        final int height = getHeight();

        // Indicator under the current tab, moved toward the next one while swiping.
        rectPaint.setColor(indicatorColor);
        View currentTab = tabsContainer.getChildAt(currentPosition);
        if (currentTab == null) {
            return;
        }
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // While swiping, both edges move linearly toward the next tab. With the current tab at
        // 0–200, the next at 200–350 and an offset of 0.25, the bar spans 50 to 237.5.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

        // Underline across the whole strip.
        rectPaint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        // Dividers between tabs.
        dividerPaint.setColor(dividerColor);
        // Draws one divider at each tab's right edge except the last, inset by dividerPadding from
        // the top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // positionOffset times the tab's width scrolls the strip in proportion to the swipe;
            // invalidate then redraws the moving indicator.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When the swipe settles, the strip snaps to the pager's current item.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Selection clears the offset and recolours the tab text; the next scroll callback
            // sets the position and offset again.
            selectedPosition = position;
            currentPosition = position;
            currentPositionOffset = 0f;
            updateTabStyles();
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    /**
     * The resource variants resolve the colour and hand it to the plain setters.
     */
    public void setIndicatorColorResource(int resId) {
        setIndicatorColor(getResources().getColor(resId));
    }

    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        setDividerColor(getResources().getColor(resId));
    }

    /**
     * The text colour setters restyle the existing tabs at once. The line setters only invalidate,
     * because onDraw reads those fields on every draw.
     */
    public void setTextColor(int textColor) {
        this.tabTextColor = textColor;
        updateTabStyles();
    }

    public void setTextColorResource(int resId) {
        setTextColor(getResources().getColor(resId));
    }

    public void setSelectedTextColor(int textColor) {
        this.selectedTabTextColor = textColor;
        updateTabStyles();
    }

    public void setSelectedTextColorResource(int resId) {
        setSelectedTextColor(getResources().getColor(resId));
    }
}
