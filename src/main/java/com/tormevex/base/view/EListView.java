/*
 * Adds a pull-down header and a pull-up footer to a ListView and turns finished pulls into refresh
 * and load-more calls. onTouchEvent measures each move, damped by OFFSET_RADIO. At the top it
 * grows the Header's visible height; at the bottom it raises the Footer's bottom margin. On
 * release it starts a refresh or a load if the pull went far enough. A Scroller then animates the
 * header or footer back, applied frame by frame in computeScroll. mPullRefreshing and mPullLoading
 * stay set until stopRefresh or stopLoadMore and block repeat starts.
 */
package com.tormevex.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * A ListView with pull-to-refresh and load-more. Pulling the first row down past the header's
 * height and letting go calls onRefresh; pulling the last row up, or tapping the footer, calls
 * onLoadMore. The header is the list's first header view, so item positions start at 1. The
 * caller ends each with stopRefresh / stopLoadMore when its data has arrived.
 */
public class EListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Shared by Header and Footer: NORMAL is idle, READY means release would start work, and
     * LOADING lasts while the listener's work runs.
     */
    static final int STATE_NORMAL = 0;
    static final int STATE_READY = 1;
    static final int STATE_LOADING = 2;

    /**
     * Record which of the two views the shared Scroller is animating; the current one is kept in
     * mScrollBack.
     */
    private static final int SCROLLBACK_HEADER = 0;
    private static final int SCROLLBACK_FOOTER = 1;
    private static final int SCROLL_DURATION = 400;
    // Footer pull (dp) beyond which releasing loads more.
    private static final int PULL_LOAD_MORE_DELTA = 50;
    // Finger travel is divided by this, so the header follows the finger with resistance.
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * Raw Y of the previous touch event; -1 means no gesture is tracked, and onTouchEvent then
     * takes the current event as its start.
     */
    private float mLastY = -1;
    private Scroller mScroller;
    private int mScrollBack;
    /**
     * The caller's scroll listener; this view is the list's real listener and forwards both
     * callbacks to it.
     */
    private OnScrollListener mScrollListener;
    private IXListViewListener mListViewListener;

    private Header mHeaderView;
    /**
     * Full header height in px (60 dp); pulling past it arms a refresh.
     */
    private int mHeaderViewHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    private Footer mFooterView;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    /**
     * Set once the footer has been added, so a second setAdapter does not add it again.
     */
    private boolean mIsFooterReady = false;
    /**
     * PULL_LOAD_MORE_DELTA converted to px.
     */
    private int mPullLoadMoreDelta;

    public EListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public EListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public EListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // super is called directly because this class's setOnScrollListener only stores the
        // caller's listener.
        super.setOnScrollListener(this);
        mHeaderViewHeight = dp(context, 60);
        mPullLoadMoreDelta = dp(context, PULL_LOAD_MORE_DELTA);
        mHeaderView = new Header(context, mHeaderViewHeight);
        addHeaderView(mHeaderView);
        mFooterView = new Footer(context);
        // The footer starts collapsed; it enters the list in setAdapter and is shown only by
        // setPullLoadEnable(true).
        mFooterView.hide();
    }

    static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, before the adapter, so it stays the last row.
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // Only the header's content is hidden. The header can still be pulled open, but its state
        // is not updated and release starts no refresh.
        mHeaderView.content.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            mFooterView.hide();
            mFooterView.setOnClickListener(null);
        } else {
            // Enabling clears any pending load flag, puts the footer in its idle state and lets a
            // footer tap start a load.
            mPullLoading = false;
            mFooterView.show();
            mFooterView.setState(STATE_NORMAL);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    public void stopRefresh() {
        // Does nothing unless a refresh is running; otherwise the header goes idle and scrolls
        // shut.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderView.setState(STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        // Only the footer's text and progress change; its margin is not touched here.
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setState(STATE_NORMAL);
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    private void updateHeaderHeight(float delta) {
        // delta is negative when the finger moves back up; the header clamps the height at 0.
        mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
        if (mEnablePullRefresh && !mPullRefreshing) {
            // E.g. with a 60 dp header, a visible height of 61 dp shows the READY hint and 59 dp
            // the idle one; during a refresh the LOADING state is left alone.
            mHeaderView.setState(mHeaderView.getVisiableHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
        }
        // Keeps the list pinned at its top while the header grows.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = mHeaderView.getVisiableHeight();
        if (height == 0) {
            return;
        }
        // While refreshing, a header pulled less than its full height stays where it is.
        if (mPullRefreshing && height <= mHeaderViewHeight) {
            return;
        }
        // When not refreshing, the header collapses to 0. When refreshing and pulled past full
        // height, it settles at full height, e.g. from 90 to 60 px.
        int finalHeight = 0;
        if (mPullRefreshing && height > mHeaderViewHeight) {
            finalHeight = mHeaderViewHeight;
        }
        mScrollBack = SCROLLBACK_HEADER;
        // The Scroller animates y from the current height by finalHeight - height, and
        // computeScroll applies each value to the header.
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        // delta is positive for an upward pull, adding to the bottom margin.
        int height = mFooterView.getBottomMargin() + (int) delta;
        if (mEnablePullLoad && !mPullLoading) {
            mFooterView.setState(height > mPullLoadMoreDelta ? STATE_READY : STATE_NORMAL);
        }
        // setBottomMargin ignores negative totals, so the margin stops at 0.
        mFooterView.setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = mFooterView.getBottomMargin();
        // Nothing to animate when the footer is not raised.
        if (bottomMargin > 0) {
            mScrollBack = SCROLLBACK_FOOTER;
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startRefresh() {
        // The flag is set before the callback, so a stopRefresh made inside onRefresh takes
        // effect.
        mPullRefreshing = true;
        mHeaderView.setState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Ignored while disabled or while a load is already running, so taps and pulls cannot
        // stack loads.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterView.setState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A gesture whose ACTION_DOWN was not seen here starts from the first event that arrives.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive deltaY means the finger moved down.
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header keeps following while it is open, even on upward moves, so it can be
                // pushed shut.
                if (getFirstVisiblePosition() == 0 && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
                    // At the top: the header follows the finger.
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (getLastVisiblePosition() == getCount() - 1
                        && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
                    // At the bottom: the footer is pulled up.
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // Every other action, such as up or cancel, ends the gesture.
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (mEnablePullRefresh && !mPullRefreshing
                            && mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
                        startRefresh();
                    }
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == getCount() - 1) {
                    // Unlike the refresh branch there is no mPullLoading test here; startLoadMore
                    // makes it.
                    if (mEnablePullLoad && mFooterView.getBottomMargin() > mPullLoadMoreDelta) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // super still runs, so the list scrolls and handles clicks as usual alongside the pull
        // handling.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // True while an animation runs; each frame writes the next y and posts another redraw,
        // which calls back here.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_HEADER) {
                mHeaderView.setVisiableHeight(mScroller.getCurrY());
            } else {
                mFooterView.setBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * The pull-down header: a box whose visible height grows with the pull, showing the hint
     * text at its bottom.
     */
    static class Header extends LinearLayout {
        /**
         * container starts 0 px tall and bottom-aligned, so raising its height reveals the
         * fixed-height content from its lower edge.
         */
        final LinearLayout container;
        final LinearLayout content;
        final TextView hint;
        final ProgressBar progress;
        /**
         * Holds the last state set, so setState can skip the repeated calls made on every move.
         */
        int state = STATE_NORMAL;

        Header(Context context, int contentHeight) {
            super(context);
            setOrientation(VERTICAL);
            container = new LinearLayout(context);
            container.setGravity(Gravity.BOTTOM);
            addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

            content = new LinearLayout(context);
            content.setOrientation(HORIZONTAL);
            content.setGravity(Gravity.CENTER);
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progress.setVisibility(View.GONE);
            content.addView(progress, new LayoutParams(dp(context, 20), dp(context, 20)));
            hint = new TextView(context);
            hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            hint.setTextColor(0xFF666666);
            hint.setPadding(dp(context, 8), 0, 0, 0);
            hint.setText("下拉刷新");
            content.addView(hint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            container.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, contentHeight));
            setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        }

        void setState(int newState) {
            if (newState == state) {
                return;
            }
            progress.setVisibility(newState == STATE_LOADING ? View.VISIBLE : View.GONE);
            switch (newState) {
                case STATE_READY:
                    hint.setText("松开刷新数据");
                    break;
                case STATE_LOADING:
                    hint.setText("正在加载...");
                    break;
                default:
                    hint.setText("下拉刷新");
                    break;
            }
            state = newState;
        }

        /**
         * A pull pushed back past closed clamps at 0.
         */
        void setVisiableHeight(int height) {
            if (height < 0) {
                height = 0;
            }
            ViewGroup.LayoutParams lp = container.getLayoutParams();
            lp.height = height;
            container.setLayoutParams(lp);
        }

        int getVisiableHeight() {
            return container.getLayoutParams().height;
        }
    }

    /**
     * The load-more footer; pulling it up raises its bottom margin.
     */
    static class Footer extends LinearLayout {
        final LinearLayout content;
        final TextView hint;
        final ProgressBar progress;

        Footer(Context context) {
            super(context);
            setOrientation(VERTICAL);
            content = new LinearLayout(context);
            content.setOrientation(HORIZONTAL);
            content.setGravity(Gravity.CENTER);
            int padding = dp(context, 12);
            content.setPadding(0, padding, 0, padding);
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progress.setVisibility(View.GONE);
            content.addView(progress, new LayoutParams(dp(context, 20), dp(context, 20)));
            hint = new TextView(context);
            hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            hint.setTextColor(0xFF666666);
            hint.setPadding(dp(context, 8), 0, 0, 0);
            hint.setText("查看更多");
            content.addView(hint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        }

        /**
         * Unlike Header, this applies the state on every call without comparing it to the last
         * one.
         */
        void setState(int state) {
            progress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
            switch (state) {
                case STATE_READY:
                    hint.setText("松开载入更多");
                    break;
                case STATE_LOADING:
                    hint.setText("正在加载...");
                    break;
                default:
                    hint.setText("查看更多");
                    break;
            }
        }

        void setBottomMargin(int height) {
            // Negative margins are dropped, leaving the old value.
            if (height < 0) {
                return;
            }
            LayoutParams lp = (LayoutParams) content.getLayoutParams();
            lp.bottomMargin = height;
            content.setLayoutParams(lp);
        }

        int getBottomMargin() {
            return ((LayoutParams) content.getLayoutParams()).bottomMargin;
        }

        /**
         * Height 0 plus GONE keeps the footer row from taking space while load-more is off.
         */
        void hide() {
            LayoutParams lp = (LayoutParams) content.getLayoutParams();
            lp.height = 0;
            content.setLayoutParams(lp);
            content.setVisibility(View.GONE);
        }

        void show() {
            LayoutParams lp = (LayoutParams) content.getLayoutParams();
            lp.height = LayoutParams.WRAP_CONTENT;
            content.setLayoutParams(lp);
            content.setVisibility(View.VISIBLE);
        }
    }
}
