/*
 * Robolectric tests drive the listen browsing screens against StubServer and the shared preference
 * cache: keyword search, topic pages, the home listen tab, the category grid, the article file
 * list, the daily radio list, album favourites and the topic grids. Each test builds a screen,
 * uses Wait.until to let its background load settle, then checks adapter counts, page numbers,
 * toasts and the cached preference strings. setUp starts StubServer and builds a bare
 * FragmentActivity before every test. show attaches fragments to that activity, and intent-based
 * tests use it as their starting context.
 */
package com.tormevex.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calmetra.tingli.HomeActivity;
import com.calmetra.tingli.NewTataCollectionDetailActivity;
import com.calmetra.tingli.TingliDataMan;
import com.tormevex.base.ForwardHelper;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.ebase.data.ListenMenu;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.stub.StubServer;
import com.tormevex.test.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Paging, search history and cache rules of the listen browsing screens, and the mended slips. */
@RunWith(RobolectricTestRunner.class)
public class ListenBrowseRulesTest {
    /**
     * Built through the full lifecycle, so fragments can be committed into its content view and
     * screens launched from it can be read back from its shadow.
     */
    FragmentActivity host;

    @Before
    public void setUp() {
        // Runs before every test so screens get StubServer answers. The file-list test calls it
        // again after setting http.proxyPort to 1, and its second screen then loads the three
        // server rows.
        StubServer.start();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    <T extends Fragment> T show(T fragment) {
        // commitNow adds the fragment synchronously, so its view and mAdapter exist by the time
        // show returns. Without it, callers would have to idle the main looper before reading
        // them.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void keywordPagingStopsAtAnEmptyPageAndANewSearchReplacesTheRows() {
        QueryListenActivity screen = Robolectric.buildActivity(QueryListenActivity.class).setup().get();
        screen.queryEditText.setText("news");
        screen.loadData();
        // The wait also requires isLoading to be false, so the following onLoadMore starts only
        // after the screen has cleared its loading flag.
        Wait.until(() -> screen.mAdapter.getCount() == 5 && !screen.isLoading);
        screen.onLoadMore();
        Wait.until(() -> screen.mAdapter.getCount() == 7 && !screen.isLoading);
        assertEquals(2, screen.page);
        screen.onLoadMore();
        Wait.until(() -> "搜索无结果".equals(ShadowToast.getTextOfLatestToast()) && !screen.isLoading);
        assertEquals(2, screen.page);
        assertEquals(7, screen.mAdapter.getCount());

        screen.queryEditText.setText("Health Advice");
        // This goes through loadData rather than onLoadMore, so the result replaces the rows
        // instead of being appended to the old seven.
        screen.loadData();
        Wait.until(() -> screen.mAdapter.getCount() == 1 && !screen.isLoading);
        assertEquals("六级长对话 Health Advice", screen.mAdapter.getItem(0).getTitle());
        assertEquals(1, screen.page);
    }

    @Test
    public void blankSearchIsRejectedAndKeepsNoHistory() {
        QueryListenActivity screen = Robolectric.buildActivity(QueryListenActivity.class).setup().get();
        // Three spaces count as blank. loadData shows its prompt toast synchronously, which is why
        // the toast and the empty history are asserted without any wait.
        screen.queryEditText.setText("   ");
        screen.loadData();
        assertEquals("请输入搜索关键值", ShadowToast.getTextOfLatestToast());
        assertTrue(HistoryDataMan.getHistoryDataMan().getHistoryBookQueryKeywords().isEmpty());
    }

    @Test
    public void historyKeepsNewestFirstWithoutRepeatsUpToTwelveWords() {
        // Trace: adding VOA, BBC, then " VOA " yields [VOA, BBC]. The re-added word is trimmed,
        // not stored twice, and sits first. Twelve more words make fourteen distinct entries. The
        // list keeps the twelve newest, with w11 first, so BBC and VOA fall off the end.
        HistoryDataMan history = HistoryDataMan.getHistoryDataMan();
        history.addHistoryBookQueryKeyword("VOA");
        history.addHistoryBookQueryKeyword("BBC");
        history.addHistoryBookQueryKeyword(" VOA ");
        assertEquals(List.of("VOA", "BBC"), history.getHistoryBookQueryKeywords());
        for (int i = 0; i < 12; i++) {
            history.addHistoryBookQueryKeyword("w" + i);
        }
        List<String> words = history.getHistoryBookQueryKeywords();
        assertEquals(12, words.size());
        assertEquals("w11", words.get(0));
        assertFalse(words.contains("BBC"));
        history.clearHistoryBookQueryKeyword();
        assertTrue(history.getHistoryBookQueryKeywords().isEmpty());
    }

    @Test
    public void topicPagingAsksForTheNextPageOnlyAfterASuccess() {
        // "code" selects the topic the screen loads, and "name" is the title passed along with it.
        Intent intent = new Intent(host, ListenTopicActicleActivity.class).putExtra("code", "song").putExtra("name", "英文金曲");
        ListenTopicActicleActivity screen = Robolectric.buildActivity(ListenTopicActicleActivity.class, intent).setup().get();
        Wait.until(() -> screen.items.size() == 5 && !screen.isLoading);
        assertEquals(1, screen.page);
        screen.onLoadMore();
        Wait.until(() -> screen.items.size() == 6 && !screen.isLoading);
        screen.onLoadMore();
        Wait.until(() -> screen.page == 3 && !screen.isLoading);
        assertEquals(6, screen.items.size());
    }

    @Test
    public void listenTabShowsTheCacheFirstThenTheServerRowsInItsPlace() {
        // One cached menu is seeded under listen_index_menus before the home screen exists. The
        // tab can only show it from this cache, because no server answer has arrived yet.
        SuperDataMan.savePref("listen_index_menus", "[{\"id\":99,\"menuName\":\"缓存专辑\",\"category\":\"缓存\"}]");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListenFragment tab = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ListenFragment) tab = (ListenFragment) f;
        }
        ((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(1);
        assertEquals(2, tab.mAdapter.getCount());
        assertEquals("缓存专辑", tab.mAdapter.getItem(1).getMenuName());
        // tab is reassigned inside the loop, so it is not effectively final; this copy lets the
        // lambda read it.
        ListenFragment shown = tab;
        Wait.until(() -> shown.mAdapter.getCount() == 9);
        // Once the server rows (9) are shown, the preference has been overwritten with them, and
        // the cached-only menu name is gone.
        assertTrue(SuperDataMan.getPref("listen_index_menus", "").contains("VOA科技报道"));
        assertFalse(SuperDataMan.getPref("listen_index_menus", "").contains("缓存专辑"));

        // shown as the first page of a pager, it is marked visible before its view exists
        ViewPager pager = new ViewPager(host);
        pager.setId(R.id.home_pager);
        host.setContentView(pager);
        ListenFragment first = new ListenFragment();
        // The adapter returns the same fragment for its only page, so the pager itself adds it at
        // position 0. The wait checks mAdapter for null first because the field may not be set
        // when waiting begins.
        pager.setAdapter(new android.support.v4.app.FragmentPagerAdapter(host.getSupportFragmentManager()) {
            public Fragment getItem(int position) {
                return first;
            }

            public int getCount() {
                return 1;
            }
        });
        Wait.until(() -> first.mAdapter != null && first.mAdapter.getCount() == 9);
    }

    @Test
    public void categoryGridComesFromTheCacheWithoutAskingTheServer() {
        // Three cached categories are seeded, and the grid is asserted right after setup without
        // any wait. The refresh spinner is off, and the first cached title sits at position 3 of
        // the six grid entries.
        SuperDataMan.savePref("listen_index_category_menus", "[{\"category\":\"缓存\",\"title\":\"缓存分类\"},{\"category\":\"缓存\",\"title\":\"第二\"},{\"category\":\"缓存\",\"title\":\"第三\"}]");
        NewListenCategoryActivity screen = Robolectric.buildActivity(NewListenCategoryActivity.class).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.topicList);
        assertEquals(6, grid.getAdapter().getCount());
        assertFalse(screen.mSwipeLayout.isRefreshing());
        assertEquals("缓存分类", ((com.tormevex.ebase.data.ListenCategoryItem) grid.getAdapter().getItem(3)).getTitle());
    }

    @Test
    public void fileListKeepsCachedArticlesWhenTheServerCannotBeReachedAndReplacesThemWhenItCan() {
        SuperDataMan.savePref("listen_article_bymenu_9", "[{\"id\":1,\"menuId\":9,\"title\":\"缓存文章\"}]");
        Intent intent = new Intent(host, ListenFileListActivity.class).putExtra("id", 9L).putExtra("name", "VOA健康报道");
        // The test relies on this property to make the list request fail, so the screen can only
        // show what listen_article_bymenu_9 holds.
        System.setProperty("http.proxyPort", "1");
        ListenFileListActivity offline = Robolectric.buildActivity(ListenFileListActivity.class, intent).setup().get();
        // The empty-list text appears once the request has failed, yet the one cached article is
        // still the only row.
        Wait.until(() -> "当前列表没有内容".equals(offline.desc.getText().toString()));
        assertEquals(1, offline.mAdapter.getCount());
        assertEquals("缓存文章", offline.mAdapter.getItem(0).getTitle());

        StubServer.start();
        // The same intent on a fresh screen now gets the three server rows, and the server's first
        // title replaces the cached one.
        ListenFileListActivity online = Robolectric.buildActivity(ListenFileListActivity.class, intent).setup().get();
        Wait.until(() -> online.mAdapter.getCount() == 3);
        assertEquals("VOA Health: Sleep Well", online.mAdapter.getItem(0).getTitle());
    }

    @Test
    public void dailyRadioShowsItsCacheWhenTheServerCannotBeReached() {
        ListenDataMan.getListenDataMan();
        SuperDataMan.savePref("listenradio_article_daily", "[{\"id\":5,\"menuId\":21,\"title\":\"缓存电台\"}]");
        System.setProperty("http.proxyPort", "1");
        // Same offline setup as the file list, here for the daily radio fragment and its
        // listenradio_article_daily cache.
        RadioIndexFragment daily = show(new RadioIndexFragment());
        Wait.until(() -> "当前列表没有内容".equals(daily.desc.getText().toString()));
        assertEquals(1, daily.mAdapter.getCount());
        assertEquals("缓存电台", daily.mAdapter.getItem(0).getTitle());
        // StubServer is started again at the end, as the file-list test does before its second
        // screen.
        StubServer.start();
    }

    @Test
    public void albumAddedOnItsScreenIsListedAfterTheMenusAndOpensItsScreen() {
        ListenMenu menu = new ListenMenu();
        menu.setId(25L);
        menu.setMenuName("英文金曲");
        ListenMenuDataMan.getDataMan().addFavor("25");
        ListenMenuDataMan.getDataMan().saveMenu("25", menu);
        TataActicle album = new TataActicle();
        album.setId(3004L);
        album.setTitle("睡前英语小故事");
        album.setType("tatamenu");
        NewTataCollectionDetailActivity.toNewTataCollectionDetailActivity(host, album);
        NewTataCollectionDetailActivity detail = ListenBrowseJobsTest.open(NewTataCollectionDetailActivity.class, ListenBrowseJobsTest.started(host));
        // The save button stores the album asynchronously, so the favour count is waited for
        // rather than asserted at once.
        detail.findViewById(R.id.saveBtn).performClick();
        Wait.until(() -> TingliDataMan.getDataMan().listFavors().size() == 1);

        ForwardHelper.toMyTataMenuFavorActivity(host);
        MyTataMenuFavorActivity screen = ListenBrowseJobsTest.open(MyTataMenuFavorActivity.class, ListenBrowseJobsTest.started(host));
        assertEquals(2, screen.mAdapter.getCount());
        assertEquals("睡前英语小故事", screen.mAdapter.getItem(1).getMenuName());
        ListenBrowseJobsTest.click(screen.mListView, 1);
        Intent opened = ListenBrowseJobsTest.started(screen);
        assertEquals(NewTataCollectionDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Long.valueOf(3004), ((TataActicle) opened.getSerializableExtra("collection")).getId());
    }

    @Test
    public void topicGridShowsTheTopicsAndTopicHeaderTapOpensNothing() {
        RadioTopicFragment grid = show(new RadioTopicFragment());
        Wait.until(() -> grid.mAdapter.getCount() == 3);
        assertEquals("晨读精选", grid.mAdapter.getItem(0).getTitle());

        RadioNewTopicFragment list = show(new RadioNewTopicFragment());
        Wait.until(() -> list.mAdapter.getCount() == 3);
        ((AdapterView<?>) list.getView().findViewById(R.id.topicList)).performItemClick(null, 0, 0);
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
