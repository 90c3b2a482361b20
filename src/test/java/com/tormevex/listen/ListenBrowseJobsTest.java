/*
 * Drives the listen and radio browsing screens the way users reach them: the home tabs, the
 * category grid and screens, a menu's file list, search, favourite menus and the radio openers.
 * Every test opens a screen through the app's own forward helper and takes the started intent from
 * the opener's shadow. It then builds the target with Robolectric and polls with Wait.until until
 * the server's data has arrived. assertPlayerOpened is also called from the download and favourite
 * tests, so changing it affects those as well.
 */
package com.tormevex.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.calmetra.tingli.HomeActivity;
import com.tormevex.base.ForwardHelper;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.ebase.data.ListenMenu;
import com.tormevex.stub.StubServer;
import com.tormevex.test.Wait;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The jobs of the 听力 and 电台 tabs and the listen browsing screens, each opened as the app opens
 * it, against the stand-in listen server.
 */
@RunWith(RobolectricTestRunner.class)
public class ListenBrowseJobsTest {
    Activity host;

    @Before
    public void setUp() {
        StubServer.start();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Unlike DownloadTestSupport.open, this takes an intent already obtained, usually from
     * started, which has waited for asynchronous starts.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the next screen the activity starts and returns its intent. */
    static Intent started(Activity activity) {
        // peek leaves the intent in place, so waiting doesn't consume it; getNextStartedActivity
        // then takes it.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The activity's fragments and the pages the tab fragments hold in their own managers. */
    static List<Fragment> fragments(FragmentActivity activity) {
        // Top-level fragments come first and their children are appended after them.
        List<Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // getChildFragmentManager throws on a fragment that is not attached, so fragments
            // without a host are skipped.
            if (f.getHost() != null) all.addAll(f.getChildFragmentManager().getFragments());
        }
        return all;
    }

    /**
     * Returns the first match in that order, so a top-level fragment wins over a nested one of the
     * same class; no match fails the test.
     */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : fragments(activity)) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * A null view and id 0 are passed, so only the position reaches the listener.
     */
    static void click(AdapterView<?> list, int position) {
        list.performItemClick(null, position, 0);
    }

    /**
     * Waits for the next start from the activity, then checks that it is ListenerPowerBrowser
     * carrying, under the la extra, an article with the given id.
     */
    static void assertPlayerOpened(Activity from, long articleId) {
        Intent player = started(from);
        assertEquals(ListenerPowerBrowser.class.getName(), player.getComponent().getClassName());
        assertEquals(articleId, (long) ((com.tormevex.ebase.data.ListenActicle) player.getSerializableExtra("la")).getId());
    }

    @Test
    public void listenTabShowsFeaturedMenusUnderCategoryHeaders() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(1);
        // The pager is switched to page 1 first so that the listen tab fragment is there to be
        // found.
        ListenFragment tab = fragment(home, ListenFragment.class);
        // Nine rows mix category headers and menus: item 0 is a header with no category of its
        // own, and item 1 is the first menu under it.
        Wait.until(() -> tab.mAdapter.getCount() == 9);
        assertEquals("四级", tab.mAdapter.getItem(0).getMenuName());
        assertNull(tab.mAdapter.getItem(0).getCategory());
        assertEquals("四级真题听力", tab.mAdapter.getItem(1).getMenuName());
        assertEquals("VOA慢速", tab.mAdapter.getItem(6).getMenuName());

        // List positions run one ahead of adapter items: position 1 is header item 0 and opens its
        // category by name, and position 2 is item 1 and opens the file list of menu 1.
        click(tab.mListView, 1);
        Intent category = started(home);
        assertEquals(ListenCategoryActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("四级", category.getStringExtra("name"));

        click(tab.mListView, 2);
        Intent files = started(home);
        assertEquals(ListenFileListActivity.class.getName(), files.getComponent().getClassName());
        assertEquals(1L, files.getLongExtra("id", 0));

        // indexRightBtn on the listen tab opens the search screen.
        tab.getView().findViewById(R.id.indexRightBtn).performClick();
        assertEquals(QueryListenActivity.class.getName(), started(home).getComponent().getClassName());
    }

    @Test
    public void categoryGridLoadsAndOpensACategory() {
        ListenForwardHelper.toNewListenCategoryActivity(host);
        NewListenCategoryActivity screen = open(NewListenCategoryActivity.class, started(host));
        GridView grid = (GridView) screen.findViewById(R.id.topicList);
        // Twelve cells and a finished swipe refresh are both required, so the title checks don't
        // race the first load.
        Wait.until(() -> grid.getAdapter().getCount() == 12 && !screen.mSwipeLayout.isRefreshing());
        assertEquals("考试", title(grid, 0));
        assertEquals("六级", title(grid, 4));
        // The loaded categories are also cached in the listen_index_category_menus preference.
        assertTrue(SuperDataMan.getPref("listen_index_category_menus", "").contains("BBC新闻"));

        // A click on the title view of a cell built from the adapter is enough to open that
        // category.
        grid.getAdapter().getView(4, null, grid).findViewById(R.id.title).performClick();
        Intent category = started(screen);
        assertEquals("六级", category.getStringExtra("name"));

        // onRefresh sets refreshing at once, and the reload ends with the same 12 cells, so a
        // refresh replaces the cells rather than appending.
        screen.onRefresh();
        assertTrue(screen.mSwipeLayout.isRefreshing());
        Wait.until(() -> !screen.mSwipeLayout.isRefreshing());
        assertEquals(12, grid.getAdapter().getCount());
    }

    /**
     * Builds a fresh cell view for the position to read its title text.
     */
    static String title(AdapterView<?> grid, int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void categoryScreenListsItsMenus() {
        ListenForwardHelper.toListenCategoryActivity(host, "六级");
        ListenCategoryActivity screen = open(ListenCategoryActivity.class, started(host));
        // The title bar shows the name passed by the opener.
        assertEquals("六级", ((TextView) screen.findViewById(R.id.titleText)).getText().toString());
        Wait.until(() -> screen.mAdapter.getCount() == 3);
        assertEquals("六级真题听力", screen.mAdapter.getItem(0).getMenuName());

        click(screen.mListView, 0);
        Intent files = started(screen);
        assertEquals(ListenFileListActivity.class.getName(), files.getComponent().getClassName());
        // Menu id 4 and the whole ListenMenu are handed to the file list as the extras id and
        // menu.
        assertEquals(4L, files.getLongExtra("id", 0));
        assertEquals("六级真题听力", ((ListenMenu) files.getSerializableExtra("menu")).getMenuName());
    }

    @Test
    public void fileListShowsTheMenuArticlesAndKeepsTheMenuAsFavourite() {
        ListenMenu menu = new ListenMenu();
        menu.setId(7L);
        menu.setMenuName("VOA慢速新闻");
        menu.setCategory("VOA慢速");
        // Id 7 links the screen to its article list and to the listen_article_bymenu_7 cache key
        // checked below.
        ListenForwardHelper.toListenListFileActivity(host, 7L, "VOA慢速新闻", menu);
        ListenFileListActivity screen = open(ListenFileListActivity.class, started(host));
        Wait.until(() -> screen.mAdapter.getCount() == 4);
        assertEquals("VOA News: Climate Talks Open", screen.mAdapter.getItem(0).getTitle());
        assertTrue(SuperDataMan.getPref("listen_article_bymenu_7", "").contains("Schools Return"));

        TextView favor = (TextView) screen.findViewById(R.id.favorBtn);
        // The favourite button toggles: the first click adds menu 7 and relabels the button, and
        // the second click removes it.
        favor.performClick();
        assertTrue(ListenMenuDataMan.getDataMan().isFavor("7"));
        assertEquals("取消收藏", favor.getText().toString());
        favor.performClick();
        assertFalse(ListenMenuDataMan.getDataMan().isFavor("7"));

        // Turning SETTING_2G on lets the row download start whatever network the test environment
        // reports.
        SuperDataMan.savePref(SuperDataMan.SETTING_2G, true);
        // getChildAt reads a row the list is actually showing, so the visibility checks see the
        // views it updates.
        View row = screen.mListView.getChildAt(2);
        row.findViewById(R.id.downloadBtn).performClick();
        assertTrue(ListenDataMan.getListenDataMan().containDownloadListen(screen.mAdapter.getItem(2)));
        // Both the button and the progress bar end up hidden once the file is finished.
        Wait.until(() -> row.findViewById(R.id.downloadBtn).getVisibility() == View.GONE
                && row.findViewById(R.id.downloadProgress).getVisibility() == View.GONE);
        assertTrue(FileDownload.isExistFile(screen.mAdapter.getItem(2).getMp3path()));

        // Position 1 opens article 702 in the player.
        click(screen.mListView, 1);
        assertPlayerOpened(screen, 702);

        screen.toDownload(null);
        assertEquals(ListenDownloadListActivity.class.getName(), started(screen).getComponent().getClassName());
    }

    @Test
    public void radioTabShowsDailyRadioAndTopics() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(2);
        // The topic fragment appears only some time after the switch, so the wait polls the whole
        // fragment tree until one exists.
        Wait.until(() -> fragments(home).stream().anyMatch(f -> f instanceof RadioNewTopicFragment));
        RadioIndexFragment daily = fragment(home, RadioIndexFragment.class);
        // Six daily entries; clicking row 0 opens article 2101 in the player.
        Wait.until(() -> daily.mAdapter.getCount() == 6);
        assertEquals("Morning Reading: A New Day", daily.mAdapter.getItem(0).getTitle());
        click((AdapterView<?>) daily.getView().findViewById(R.id.xListView), 0);
        assertPlayerOpened(home, 2101);

        RadioIndexTabFragment tab = fragment(home, RadioIndexTabFragment.class);
        // webTab moves the inner pager to page 1, where the topics are.
        tab.getView().findViewById(R.id.webTab).performClick();
        assertEquals(1, tab.contentPager.getCurrentItem());
        RadioNewTopicFragment topics = fragment(home, RadioNewTopicFragment.class);
        Wait.until(() -> topics.mAdapter.getCount() == 3);
        click((AdapterView<?>) topics.getView().findViewById(R.id.topicList), 1);
        Intent intent = started(home);
        // Topic row 1 passes its code and name as extras to the topic article list.
        assertEquals("morning", intent.getStringExtra("code"));
        assertEquals("晨读精选", intent.getStringExtra("name"));

        ListenTopicActicleActivity articles = open(ListenTopicActicleActivity.class, intent);
        // The first page holds five articles and onLoadMore adds two more; isLoading must be false
        // before each count is trusted.
        Wait.until(() -> articles.items.size() == 5 && !articles.isLoading);
        articles.onLoadMore();
        Wait.until(() -> articles.items.size() == 7 && !articles.isLoading);
        // Position 6 is the last article loaded, 2303, from the second page.
        click(articles.mListView, 6);
        assertPlayerOpened(articles, 2303);
    }

    @Test
    public void searchShowsHotWordsHistoryAndPagedResults() {
        ListenForwardHelper.toListenQuery(host);
        QueryListenActivity screen = open(QueryListenActivity.class, started(host));
        // Tapping the first hot word fills the query box and runs the search, which also stores
        // the word as the latest history entry.
        Wait.until(() -> screen.hotwordAdapter.getCount() == 6);
        click(screen.hotwordsGridView, 0);
        assertEquals("VOA", screen.queryEditText.getText().toString());
        Wait.until(() -> screen.mAdapter.getCount() == 5 && !screen.isLoading);
        assertEquals(View.VISIBLE, screen.mListView.getVisibility());
        assertEquals("VOA", HistoryDataMan.getHistoryDataMan().getHistoryBookQueryKeywords().get(0));

        // The second page adds five more results, for ten in all.
        screen.onLoadMore();
        Wait.until(() -> screen.mAdapter.getCount() == 10 && !screen.isLoading);
        click(screen.mListView, 1);
        assertPlayerOpened(screen, 701);

        // Emptying the query shows the history, which holds the single keyword searched above;
        // clearing it empties the list and hides the clear button.
        screen.queryEditText.setText("");
        assertEquals(1, screen.historyAdapter.getCount());
        screen.findViewById(R.id.clearBtn).performClick();
        assertEquals(0, screen.historyAdapter.getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.clearBtn).getVisibility());
    }

    @Test
    public void favouriteMenusOpenTheirFileList() {
        ListenMenu menu = new ListenMenu();
        menu.setId(24L);
        menu.setMenuName("英文金曲");
        menu.setCategory("英文歌曲");
        // The menu is seeded straight into ListenMenuDataMan: addFavor marks id 24 and saveMenu
        // stores its object under that id.
        ListenMenuDataMan.getDataMan().addFavor("24");
        ListenMenuDataMan.getDataMan().saveMenu("24", menu);

        ForwardHelper.toMyTataMenuFavorActivity(host);
        MyTataMenuFavorActivity screen = open(MyTataMenuFavorActivity.class, started(host));
        assertEquals(1, screen.mAdapter.getCount());
        assertEquals("英文金曲", screen.mAdapter.getItem(0).getMenuName());
        click(screen.mListView, 0);
        Intent files = started(screen);
        assertEquals(24L, files.getLongExtra("id", 0));

        ListenMenuDataMan.getDataMan().removeFavor("24");
        // onResume is called by hand so the screen rereads the favourites; with none left,
        // listViewBtn is shown.
        screen.onResume();
        assertEquals(0, screen.mAdapter.getCount());
        assertEquals(View.VISIBLE, screen.listViewBtn.getVisibility());
    }

    @Test
    public void radioMenusFmCategoriesAndRadioSearchOpenThroughTheirOpeners() {
        ListenForwardHelper.toListenRadioActivity(host);
        ListenRadioActivity radio = open(ListenRadioActivity.class, started(host));
        // Eight radio menus; row 5 opens a category named by the name extra.
        Wait.until(() -> radio.mAdapter.getCount() == 8);
        assertEquals("电台精选", radio.mAdapter.getItem(0).getMenuName());
        click(radio.mListView, 5);
        assertEquals("英文歌曲", started(radio).getStringExtra("name"));

        ListenForwardHelper.toListenFmCategoryActivity(host);
        ListenFmCategoryActivity fm = open(ListenFmCategoryActivity.class, started(host));
        GridView grid = (GridView) fm.findViewById(R.id.topicList);
        // The FM grid has eleven cells, and cell 3 is read by building its view.
        Wait.until(() -> grid.getAdapter().getCount() == 11);
        assertEquals("电台精选", title(grid, 3));

        ListenForwardHelper.toListenRadioQuery(host);
        QueryListenRadioActivity search = open(QueryListenRadioActivity.class, started(host));
        ((EditText) search.findViewById(R.id.queryText)).setText("story");
        // The query is typed first, then indexRightBtn runs the radio search.
        search.findViewById(R.id.indexRightBtn).performClick();
        Wait.until(() -> search.mAdapter.getCount() == 4);
        // Result row 1 opens article 2201.
        click((AdapterView<?>) search.findViewById(R.id.xListView), 1);
        assertPlayerOpened(search, 2201);
    }
}
