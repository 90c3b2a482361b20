/*
 * One test walks the home screen from launch. It checks that the Application comes from the
 * manifest, that the tab labels appear in order and that the course page fills from StubServer. It
 * also checks that tab clicks switch the pager, that the two radio tabs load separate content, and
 * that re-clicking the course tab scrolls its list back to the top. Two recursive helpers search
 * the view tree depth-first.
 */
package com.calmetra.tingli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.ETApplication;
import com.tormevex.stub.StubServer;
import com.tormevex.test.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the launcher through the manifest's Application, its tabs and its first page's data. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void homeShowsTabsAndTheCourseIndexFromTheServer() {
        StubServer.start();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof ETApplication);
        LinearLayout tabs = (LinearLayout) home.findViewById(R.id.home_tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.append(((TextView) tabs.getChildAt(i)).getText()).append(' ');
        }
        // Each label is followed by a space, so the expected string ends with one.
        assertEquals("课程 听力 电台 广播 翻译 我的 ", titles.toString());

        View page = home.pages[0].getView();
        Wait.until(() -> contains(page, "精品专辑") && contains(page, "四级真题与模拟"));

        tabs.getChildAt(4).performClick();
        assertEquals(4, home.pager.getCurrentItem());
        // The two radio tabs each hold a pager of their own; each shows its own pages.
        tabs.getChildAt(3).performClick();
        Wait.until(() -> contains(home.pages[3].getView(), "CRI环球资讯"));
        tabs.getChildAt(2).performClick();
        Wait.until(() -> contains(home.pages[2].getView(), "Morning Reading: A New Day"));
        // Page 3 must not contain page 2's title, which shows that the two radio pagers do not
        // share content.
        assertTrue(!contains(home.pages[3].getView(), "Morning Reading: A New Day"));
        tabs.getChildAt(0).performClick();
        assertEquals(0, home.pager.getCurrentItem());
        ListView list = findList(page);
        // No explicit layout is done here, so the test polls until the list reflects the
        // selection.
        list.setSelection(3);
        Wait.until(() -> list.getFirstVisiblePosition() > 0);
        tabs.getChildAt(0).performClick();
        Wait.until(() -> list.getFirstVisiblePosition() == 0);
    }

    /**
     * Depth-first search with an exact whole-text match through contentEquals, so a substring does
     * not count; it returns at the first hit.
     */
    static boolean contains(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first ListView in depth-first order, the view itself included, or null when
     * there is none.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
