/*
 * Drives the shared list, tab strip and confirm dialog as a user would, inside a plain activity.
 * The list gets real size and layout so synthetic touches and footer taps reach its listener,
 * whose calls are counted in two fields. The tab strip is bound to a three-page pager, and taps on
 * its tabs are checked through the pager and a page listener. The dialog's buttons are pressed and
 * its action flag is read after the main looper runs.
 */
package com.tormevex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevex.base.view.EListView;
import com.tormevex.base.view.PagerSlidingTabStrip;
import com.tormevex.base.view.SwDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * The shared list, tab strip and confirm dialog as screens use them: pull-down refresh and
 * load-more reach the list's listener, tab taps switch pages, and 确定 runs the dialog's action.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseViewsTest {
    Activity activity;
    /**
     * Count the list listener's refresh and load-more calls. Each test gets a new instance, so
     * both start at zero.
     */
    int refreshes;
    int loads;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private EListView listWithRows() {
        EListView list = new EListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b", "c")));
        list.setXListViewListener(new EListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        activity.setContentView(list);
        // Without an exact size and layout the list has no height, so the distance of a pull could
        // not be measured against it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * One pull is down, two moves through the midpoint and up, all at x 100. The distance from
     * fromY to toY decides whether the header reaches its refresh state.
     */
    private void pull(EListView list, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullDownRefreshesOnceUntilStopped() {
        EListView list = listWithRows();
        // The refresh header is the first row, so adapter rows start at position 1.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals("a", list.getItemAtPosition(1));

        // A 10 px pull stays below the refresh threshold, while 400 px passes it.
        pull(list, 100, 110);
        assertEquals("a short pull does not refresh", 0, refreshes);
        pull(list, 100, 500);
        assertEquals(1, refreshes);
        pull(list, 100, 500);
        assertEquals("no second refresh while one runs", 1, refreshes);
        // stopRefresh ends the running refresh, and only then can the next long pull count again.
        list.stopRefresh();
        pull(list, 100, 500);
        assertEquals(2, refreshes);

        // With pull refresh disabled, a long pull no longer reaches the listener even after
        // stopRefresh.
        list.setPullRefreshEnable(false);
        list.stopRefresh();
        pull(list, 100, 500);
        assertEquals(2, refreshes);
    }

    @Test
    public void footerLoadsMoreOnlyWhenEnabled() {
        EListView list = listWithRows();
        // The list's adapter wraps the rows with header and footer, so its last position returns
        // the load-more footer view.
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        footer.performClick();
        assertEquals("load-more is off until enabled", 0, loads);

        list.setPullLoadEnable(true);
        footer.performClick();
        footer.performClick();
        // The second tap comes while the first load runs, so it is dropped until stopLoadMore.
        assertEquals("one load at a time", 1, loads);
        list.stopLoadMore();
        footer.performClick();
        assertEquals(2, loads);

        // Load-more is stopped before it is disabled, so the last tap is refused by the disabled
        // switch and not by a load still running.
        list.stopLoadMore();
        list.setPullLoadEnable(false);
        footer.performClick();
        assertEquals(2, loads);
    }

    @Test
    public void tabTapShowsItsPageAndMarksIt() {
        ViewPager pager = new ViewPager(activity);
        // A minimal pager of three text views, with one title per page, is enough for the strip to
        // build its tabs.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return new String[]{"听力", "电台", "翻译"}[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView v = new TextView(container.getContext());
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        PagerSlidingTabStrip tabs = new PagerSlidingTabStrip(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(tabs);
        root.addView(pager);
        activity.setContentView(root);
        tabs.setTextColor(0xFFA0A0A0);
        tabs.setSelectedTextColor(0xFFBE1029);
        // Colours are set before the pager is bound, so the first tab is built already marked with
        // the selected colour.
        tabs.setViewPager(pager);
        final int[] selected = {-1};
        // The listener is set on the strip, which takes the pager's page changes, so it still
        // hears the selection.
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected[0] = position;
            }
        });

        // The strip's first child is the row that holds one text view per page.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        assertEquals(3, strip.getChildCount());
        TextView second = (TextView) strip.getChildAt(1);
        assertEquals("电台", second.getText().toString());
        assertEquals(0xFFBE1029, ((TextView) strip.getChildAt(0)).getCurrentTextColor());

        second.performClick();
        // The page change is handled on the main looper, so it is run before the pager and colours
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, selected[0]);
        assertEquals(0xFFBE1029, second.getCurrentTextColor());
        // Selecting a tab also sets the previous tab back to the plain colour, so only one tab is
        // marked at a time.
        assertEquals(0xFFA0A0A0, ((TextView) strip.getChildAt(0)).getCurrentTextColor());
    }

    @Test
    public void swDialogOkRunsItsAction() {
        final boolean[] handled = {false};
        SwDialog dialog = new SwDialog(activity, "删除", "你确定要删除此收藏吗?");
        dialog.setOkListener(new SwDialog.DialogListener() {
            @Override
            public void handle() {
                handled[0] = true;
            }
        });
        dialog.show();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // SwDialog is itself the alert dialog that is shown, so its buttons are pressed on the
        // same object.
        assertEquals(dialog, shown);
        // The negative button must not run the action.
        shown.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!handled[0]);
        // It is shown again so the positive button is pressed on a showing dialog.
        dialog.show();
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(handled[0]);
    }
}
