/*
 * Robolectric tests that drive the course index tab, the category grids, the daily list and the
 * album screens against StubServer, which is started before each test. Each test triggers a click,
 * takes the next started intent with Wait.next, and checks its target class and extras. List data
 * arrives asynchronously, so tests block on item counts with Wait.until before touching rows.
 * Helpers build screens from intents, lay the window out at a fixed size so that scroll positions
 * become real, and build album articles by hand.
 */
package com.calmetra.tingli;

import static com.tormevex.test.Wait.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.ForwardHelper;
import com.tormevex.ebase.basic.TataDataMan;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.listen.DownloadMgr;
import com.tormevex.listen.ListenFileListActivity;
import com.tormevex.listen.ListenerBrowserActivity;
import com.tormevex.listen.NewListenCategoryActivity;
import com.tormevex.listenline.CourseListenLineDetailActivity;
import com.tormevex.readfollow.FollowRead;
import com.tormevex.rwordbook.WordBookMenuActivity;
import com.tormevex.stub.StubServer;
import com.tormevex.test.Wait;
import com.tormevex.tradio.RadioNewBrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The course index tab and the category and album screens, with the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CourseIndexJobsTest {

    /**
     * A blank Activity used only as the context that starts screens; the intents it starts are
     * read back with next(host).
     */
    Activity host;

    @Before
    public void setUp() {
        // This runs before each test, ahead of every screen the test builds.
        StubServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Only the component's class name is compared; each test checks extras separately.
     */
    static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /**
     * setup() drives create, start and resume, so the screen has begun loading by the time the
     * instance is returned.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Measures with EXACTLY specs at 480 wide and the given height, then lays out; without a
     * layout pass a ListView has no child rows, so setSelection would not move
     * getFirstVisiblePosition.
     */
    static void layout(View v, int height) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, height);
    }

    static void clickItem(AbsListView list, int position) {
        // Builds a fresh row from the adapter and passes the position as both position and id; the
        // click goes through the list's item-click listener, just as a tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * An album-type article whose target is its own id; the 801 view count is what the album
     * screen shows as "801次下载".
     */
    static TataActicle album(long id, String title) {
        TataActicle a = new TataActicle();
        a.setId(id);
        a.setTitle(title);
        a.setType("tatamenu");
        a.setTarget(String.valueOf(id));
        a.setViewTimes(801);
        a.setTypeName("新概念");
        a.setImgUrl("http://static.example/tingli/album/" + id + ".png");
        return a;
    }

    @Test
    public void courseTabListsCategoriesAndOpensByTypeAndScrollsToTop() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListenCourseFragment tab = (ListenCourseFragment) home.pages[0];
        ListView list = (ListView) tab.getView().findViewById(R.id.topicList);
        // A header plus three category rows gives 4 entries once the server list has arrived.
        Wait.until(() -> list.getAdapter().getCount() == 4);

        // Row 0 is the header: the header itself, btn2 and btn3 each open a different screen.
        View header = list.getAdapter().getView(0, null, list);
        header.performClick();
        assertOpens(CourseListActivity.class, next(home));
        header.findViewById(R.id.btn2).performClick();
        assertOpens(WordBookMenuActivity.class, next(home));
        header.findViewById(R.id.btn3).performClick();
        assertOpens(NewListenCategoryActivity.class, next(home));

        View daily = list.getAdapter().getView(1, null, list);
        assertEquals("每日听力", ((TextView) daily.findViewById(R.id.title)).getText().toString());
        daily.findViewById(R.id.item).performClick();
        Intent category = next(home);
        assertOpens(TingliCategoryActicleActivity.class, category);
        assertEquals("tl_daily", category.getStringExtra("code"));
        assertEquals("每日听力", category.getStringExtra("category"));

        LinearLayout articles = (LinearLayout) daily.findViewById(R.id.itemContainer);
        // The daily row inlines three articles, and the first opens the player.
        assertEquals(3, articles.getChildCount());
        articles.getChildAt(0).performClick();
        assertOpens(ListenerBrowserActivity.class, next(home));
        ((ViewGroup) list.getAdapter().getView(2, null, list).findViewById(R.id.itemContainer)).getChildAt(0).performClick();
        Intent albumIntent = next(home);
        assertOpens(NewTataCollectionDetailActivity.class, albumIntent);
        assertEquals(Long.valueOf(3001), ((TataActicle) albumIntent.getSerializableExtra("collection")).getId());
        ((ViewGroup) list.getAdapter().getView(3, null, list).findViewById(R.id.itemContainer)).getChildAt(0).performClick();
        assertOpens(ListenFileListActivity.class, next(home));

        // The layout passes before and after setSelection make the scroll take effect; clicking
        // the course tab that is already current then brings the list back to the top.
        layout(home.getWindow().getDecorView(), 400);
        list.setSelection(3);
        layout(home.getWindow().getDecorView(), 400);
        assertTrue(list.getFirstVisiblePosition() > 0);
        home.tabs.getChildAt(0).performClick();
        layout(home.getWindow().getDecorView(), 400);
        assertEquals(0, list.getFirstVisiblePosition());
    }

    @Test
    public void tingliCategoryListsCachesAndOpensFollowReadPlayerOrRadio() {
        // Opens through the ForwardHelper opener, so the extras it sets are covered as well.
        ForwardHelper.toTingliCategoryActicleActivity(host, "tl_daily", "每日听力");
        TingliCategoryActicleActivity screen = open(TingliCategoryActicleActivity.class, next(host));
        Wait.until(() -> screen.items.size() == 6);
        assertEquals("每日听力", ((TextView) screen.findViewById(R.id.titleText)).getText().toString());
        // The loaded list is also written to the daily cache under its code, all 6 items.
        assertEquals(6, TataDataMan.getDataMan().loadDailyCacheByCategory("tl_daily").size());
        AbsListView grid = (AbsListView) screen.findViewById(R.id.topicList);

        // Item 1 is a follow-read article: it opens the line detail screen with a FollowRead under
        // "news", whose fromId is "1002" and whose content holds at least one space.
        clickItem(grid, 1);
        Intent followRead = next(screen);
        assertOpens(CourseListenLineDetailActivity.class, followRead);
        FollowRead sentence = (FollowRead) followRead.getSerializableExtra("news");
        assertEquals("1002", sentence.getFromId());
        assertTrue(sentence.getContent().contains(" "));
        clickItem(grid, 0);
        assertOpens(ListenerBrowserActivity.class, next(screen));
        // Item 5 is a radio article; it opens VoaRadioBrowserActivity with an "la" extra.
        clickItem(grid, 5);
        Intent radio = next(screen);
        assertOpens(VoaRadioBrowserActivity.class, radio);
        assertNotNull(radio.getSerializableExtra("la"));
    }

    @Test
    public void albumsUnderMoreOpenTheAlbum() {
        ForwardHelper.toTingliCategoryActicleActivity(host, "tl_album", "精品专辑");
        TingliCategoryActicleActivity screen = open(TingliCategoryActicleActivity.class, next(host));
        Wait.until(() -> screen.items.size() == 4);
        // Item 1 of the album list is album 3002.
        clickItem((AbsListView) screen.findViewById(R.id.topicList), 1);
        Intent album = next(screen);
        assertOpens(NewTataCollectionDetailActivity.class, album);
        assertEquals(Long.valueOf(3002), ((TataActicle) album.getSerializableExtra("collection")).getId());
    }

    @Test
    public void kouyuGridFromItsOpenerOpensByType() {
        ForwardHelper.toKouyuCategoryActicleActivity(host, "kouyu_daily", "情景口语");
        KouyuCategoryActicleActivity screen = open(KouyuCategoryActicleActivity.class, next(host));
        Wait.until(() -> screen.items.size() == 4);
        assertEquals("情景口语", ((TextView) screen.findViewById(R.id.titleText)).getText().toString());
        AbsListView grid = (AbsListView) screen.findViewById(R.id.topicList);
        // The cell is built from the adapter only to read its title text.
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Morning Reading: A New Day", ((TextView) cell.findViewById(R.id.title)).getText().toString());

        clickItem(grid, 0);
        Intent followRead = next(screen);
        assertOpens(CourseListenLineDetailActivity.class, followRead);
        assertEquals("2101", ((FollowRead) followRead.getSerializableExtra("news")).getFromId());
        clickItem(grid, 2);
        assertOpens(ListenerBrowserActivity.class, next(screen));
        clickItem(grid, 3);
        assertOpens(VoaRadioBrowserActivity.class, next(screen));
    }

    @Test
    public void dailyArticlesOfACodeOpenByType() {
        Intent intent = new Intent(host, CategoryActicleActivity.class);
        intent.putExtra("code", "duoting_daily");
        intent.putExtra("category", "每日一听");
        CategoryActicleActivity screen = open(CategoryActicleActivity.class, intent);
        ListView list = (ListView) screen.findViewById(R.id.xListView);
        Wait.until(() -> list.getAdapter().getCount() == 4);
        assertEquals("每日一听", ((TextView) screen.findViewById(R.id.titleText)).getText().toString());
        // The noListViewBtn view is gone once the list has loaded.
        assertEquals(View.GONE, screen.findViewById(R.id.noListViewBtn).getVisibility());

        // Each type maps to its own screen: row 0 opens the player, row 2 the radio browser, and
        // row 3 the file list, with its name passed as "name".
        clickItem(list, 0);
        assertOpens(ListenerBrowserActivity.class, next(screen));
        clickItem(list, 2);
        assertOpens(RadioNewBrowserActivity.class, next(screen));
        clickItem(list, 3);
        Intent menu = next(screen);
        assertOpens(ListenFileListActivity.class, menu);
        assertEquals("慢速新闻", menu.getStringExtra("name"));
    }

    @Test
    public void dailyArticlesOpenedAgainShowTheFetchedListOnce() {
        Intent intent = new Intent(host, CategoryActicleActivity.class).putExtra("code", "duoting_daily");
        CategoryActicleActivity first = open(CategoryActicleActivity.class, intent);
        Wait.until(() -> first.mAdapter.getCount() == 4);
        // The second screen for the same code shows the cached list first. Waiting for the button
        // to hide waits for the fetched list, and a count that is still 4 shows that the fetched
        // list replaced the cached one rather than being appended to it.
        CategoryActicleActivity again = open(CategoryActicleActivity.class, intent);
        // the cache shows the button, and the fetched list hides it
        Wait.until(() -> again.listViewBtn.getVisibility() == View.GONE);
        assertEquals(4, again.mAdapter.getCount());
    }

    @Test
    public void albumShowsCountTogglesFavouriteAndOpensItsList() {
        NewTataCollectionDetailActivity.toNewTataCollectionDetailActivity(host, album(3001, "四级真题与模拟"));
        NewTataCollectionDetailActivity screen = open(NewTataCollectionDetailActivity.class, next(host));
        // The chapter count arrives asynchronously from the server, so the test waits for the
        // label.
        Wait.until(() -> "4个条目".equals(screen.chapterNumText.getText().toString()));
        assertEquals("801次下载", ((TextView) screen.findViewById(R.id.downloadText)).getText().toString());

        // The starting favourite state is read rather than assumed, so the test holds either way.
        // Each click flips the label at once, while the stored state changes later, which is why
        // each check after a click waits.
        boolean favour = TingliDataMan.getDataMan().isFavor("3001");
        screen.saveBtn.performClick();
        assertEquals(favour ? "加入专辑" : "移除专辑", screen.saveBtn.getText().toString());
        Wait.until(() -> TingliDataMan.getDataMan().isFavor("3001") != favour);
        screen.saveBtn.performClick();
        assertEquals(favour ? "移除专辑" : "加入专辑", screen.saveBtn.getText().toString());
        Wait.until(() -> TingliDataMan.getDataMan().isFavor("3001") == favour);

        // readBtn opens the album's list, passing the id as the string "code" and the title as
        // "category".
        screen.findViewById(R.id.readBtn).performClick();
        Intent list = next(screen);
        assertOpens(TataCollectionListActivity.class, list);
        assertEquals("3001", list.getStringExtra("code"));
        assertEquals("四级真题与模拟", list.getStringExtra("category"));
    }

    @Test
    public void albumArticlesOpenThePlayerAndDownload() {
        ForwardHelper.toTataCollectionListActivity(host, "3002", "四级听力高分训练");
        TataCollectionListActivity screen = open(TataCollectionListActivity.class, next(host));
        ListView list = (ListView) screen.findViewById(R.id.xListView);
        Wait.until(() -> screen.mAdapter.getCount() == 4);
        assertEquals("四级听力高分训练", ((TextView) screen.findViewById(R.id.titleText)).getText().toString());

        clickItem(list, 1);
        assertOpens(ListenerBrowserActivity.class, next(screen));

        View row = list.getAdapter().getView(0, null, list);
        // The row's own button queues just that one file.
        row.findViewById(R.id.downloadBtn).performClick();
        assertEquals("1个文件已加入我的下载队列", ShadowToast.getTextOfLatestToast());
        // batch: asked first (on mobile data, whether to allow it), then every missing file is queued
        screen.findViewById(R.id.downloadBtn).performClick();
        // Confirms the dialog, then idles the main looper so that the queued work runs before the
        // toast text is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("个文件已加入我的下载队列"));
        // Confirming the dialog also leaves downloads allowed for this screen.
        assertTrue(DownloadMgr.downloadAllowed(screen));
    }

    @Test
    public void cacheShowsFirstThenTheNetworkReplacesIt() {
        List<TataActicle> cached = new ArrayList<TataActicle>();
        for (long id = 1; id <= 3; id++) {
            cached.add(album(id, "缓存" + id));
        }
        // Three cached albums are saved before the screen exists, so the screen finds them when it
        // starts.
        TataDataMan.getDataMan().saveDailyCacheByCategory("tl_album", cached);
        Intent intent = new Intent(host, TingliCategoryActicleActivity.class).putExtra("code", "tl_album");
        // create().start() stops short of resume, so the observer is registered before any change
        // lands; resume then shows the cache and starts the fetch.
        ActivityController<TingliCategoryActicleActivity> controller =
                Robolectric.buildActivity(TingliCategoryActicleActivity.class, intent).create().start();
        TingliCategoryActicleActivity screen = controller.get();
        List<String> shown = new ArrayList<String>();
        ((AbsListView) screen.findViewById(R.id.topicList)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                shown.add(screen.items.size() + " " + screen.items.get(0).getTitle());
            }
        });
        controller.resume();
        Wait.until(() -> shown.size() == 2);
        // The first change shows the 3 cached albums, and the second shows the server's 4, led by
        // its own first title; the cache is then overwritten with those 4.
        assertEquals(Arrays.asList("3 缓存1", "4 四级真题与模拟"), shown);
        assertEquals(4, TataDataMan.getDataMan().loadDailyCacheByCategory("tl_album").size());

        // a list of two is shown from the cache, and the server's empty list leaves it
        TataDataMan.getDataMan().saveDailyCacheByCategory("none", cached.subList(0, 2));
        TingliCategoryActicleActivity two = Robolectric.buildActivity(TingliCategoryActicleActivity.class,
                new Intent(host, TingliCategoryActicleActivity.class).putExtra("code", "none")).setup().get();
        assertEquals(2, two.items.size());
        Wait.until(() -> two.findViewById(R.id.noListViewBtn).getVisibility() == View.GONE);
        // Still 2 once the button has hidden, so the empty server list did not clear what the
        // cache showed.
        assertEquals(2, two.items.size());
    }

    @Test
    public void openingFollowsTheArticleType() {
        ListenCourseAdapter<TataActicle> adapter = new ListenCourseAdapter<TataActicle>(host, new ArrayList<TataActicle>());
        TataActicle radio = album(4001, "电台");
        radio.setType("radio");
        // A radio-typed article and null both open nothing; the looper is idled so that any posted
        // start would already have happened before the check that none did.
        adapter.openTarget(radio);
        adapter.openTarget(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(host).getNextStartedActivity());

        // An album-typed article opens the album detail screen.
        adapter.openTarget(album(3003, "六级听力真题"));
        assertOpens(NewTataCollectionDetailActivity.class, next(host));

        // a listen article whose target can't be read still opens the player by its id
        TataActicle listen = album(101, "四级真题");
        listen.setType("listen");
        Intent intent = new Intent(host, TingliCategoryActicleActivity.class).putExtra("code", "none");
        TingliCategoryActicleActivity screen = Robolectric.buildActivity(TingliCategoryActicleActivity.class, intent).setup().get();
        // This goes through the activity's own openTarget rather than the adapter's.
        screen.openTarget(listen);
        assertOpens(ListenerBrowserActivity.class, next(screen));
    }
}
