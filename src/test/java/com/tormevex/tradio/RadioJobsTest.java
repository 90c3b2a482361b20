/*
 * Exercises the radio features under Robolectric: the home radio tab, category lists, the radio
 * and VOA players, history, favourites, the sleep timer and the play service. Screens are built
 * directly from captured intents. `runServices` replays the service starts a screen requests, and
 * `ShadowMediaPlayer` is given media info for every stream the tests play. `RadioMgr.isPlaying` is
 * read across activities and the service. `tearDown` releases `RadioMgr` so no stream carries into
 * the next test.
 */
package com.tormevex.tradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmetra.tingli.HomeActivity;
import com.calmetra.tingli.TingliCategoryActicleActivity;
import com.calmetra.tingli.VoaRadioBrowserActivity;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.ebase.basic.SystemSettingDataMan;
import com.tormevex.ebase.basic.TimerSettingUtils;
import com.tormevex.ebase.data.Radio;
import com.tormevex.ebase.data.RadioDataMan;
import com.tormevex.stub.StubServer;
import com.tormevex.test.Wait;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

/** The radio jobs, each from where the user reaches it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RadioJobsTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // A fresh default EventBus: an earlier test's delivery that the looper reset dropped leaves
        // the old bus's main-thread poster waiting for good, so the player's "refresh" ticks never land.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        // With the static set to null, the next `EventBus.getDefault()` call builds a new bus.
        bus.setAccessible(true);
        bus.set(null, null);
        // Registers ids 5001 to 5027 with a duration of 3600000 ms, one hour, and 0 preparation
        // delay. Robolectric's `ShadowMediaPlayer` needs media info for each data source it plays.
        for (int id = 5001; id <= 5027; id++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://static.example/radio/" + id + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(3600000, 0));
        }
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so playback state is not shared between
        // tests.
        RadioMgr.release();
    }

    /**
     * Builds the play URL from the id in the same form `setUp` registers, so ids must fall within
     * 5001 to 5027 unless registered separately.
     */
    static Radio radio(long id, String name, String category) {
        Radio r = new Radio();
        r.setId(id);
        r.setName(name);
        r.setCategory(category);
        r.setPlayUrl("http://static.example/radio/" + id + ".mp3");
        return r;
    }

    /** Runs the RadioPlayService starts the screen asked for, as the system would. */
    static void runServices(Activity activity) {
        Intent i;
        // Drains every queued service start on the activity's shadow and checks each one is
        // `RadioPlayService`. Each is then run through create and `onStartCommand` with flags 0
        // and start id 1. The loop ends when the queue is empty.
        while ((i = shadowOf(activity).getNextStartedService()) != null) {
            assertEquals(RadioPlayService.class.getName(), i.getComponent().getClassName());
            Robolectric.buildService(RadioPlayService.class, i).create().startCommand(0, 1);
        }
    }

    /**
     * Same exact 480×800 measure and layout as in the image viewer test, so grid and list items
     * have real positions.
     */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    static Intent next(Activity activity, Class<?> screen) {
        // Unlike `Wait.next`, this does not wait. The click must have started the screen
        // synchronously, and only the intent is returned, not a built activity.
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    static void clickListItem(AlertDialog dialog, int position) {
        // The dialog's list is found by searching its decor view. Idling afterwards runs the work
        // the item click posts.
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search that can match the root itself; it returns null when no view of the
        // type exists.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    static RadioMallFragment mall(HomeActivity home) {
        // The mall fragment sits in the radio index tab's child fragment manager, so the lookup
        // goes two levels deep. It returns null until that tab is attached.
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            if (!(tab instanceof RadioIndexTabFragment)) continue;
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (f instanceof RadioMallFragment) return (RadioMallFragment) f;
            }
        }
        return null;
    }

    @Test
    public void radioTabShowsCategoriesAndRadiosAndOpensThem() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(com.calmetra.tingli.R.id.home_tabs)).getChildAt(3).performClick();
        Wait.until(() -> mall(home) != null && mall(home).mAdapter.getCount() > 0);
        RadioMallFragment mall = mall(home);
        // The top grid shows 8 category tiles.
        assertEquals(8, mall.topAdapter.getCount());
        assertEquals("新闻", mall.mAdapter.getItem(0).getName());
        // Item 0 has a name but no category, which marks a section header; the first radio,
        // "CRI环球资讯", is item 1.
        assertNull(mall.mAdapter.getItem(0).getCategory());
        assertEquals("CRI环球资讯", mall.mAdapter.getItem(1).getName());

        layout(home);
        GridView grid = (GridView) mall.getView().findViewById(R.id.topicList);
        // Grid position 1 opens the category screen with type "english" and the title shown in
        // `showType`.
        grid.performItemClick(null, 1, 1);
        Intent category = next(home, RadioCategoryActivity.class);
        assertEquals("english", category.getStringExtra("type"));
        assertEquals("英语", category.getStringExtra("showType"));

        ListView list = (ListView) mall.getView().findViewById(R.id.xListView);
        // List position 2 is adapter item 1, the first radio after the header, so list positions
        // run one ahead of adapter indexes. It opens the player with radio 5001 in the "la" extra.
        list.performItemClick(null, 2, 2);
        assertEquals(5001L, (long) ((Radio) next(home, RadioNewBrowserActivity.class).getSerializableExtra("la")).getId());

        // The category screen: network first time, then the cache at once.
        RadioCategoryActivity cat = Robolectric.buildActivity(RadioCategoryActivity.class, category).setup().get();
        // The first build of the category screen loads from the network, so the test waits for its
        // three radios.
        Wait.until(() -> cat.mAdapter.getCount() == 3);
        assertEquals("英语", ((TextView) cat.findViewById(R.id.titleText)).getText().toString());
        assertEquals("CRI Hit FM", cat.mAdapter.getItem(0).getName());
        // A second screen built from the same intent has the three radios at once, from the cache
        // the first build filled.
        RadioCategoryActivity again = Robolectric.buildActivity(RadioCategoryActivity.class, category).setup().get();
        assertEquals(3, again.mAdapter.getCount());
        // Position 2 again maps to adapter item 1, the third radio shown.
        again.mListView.performItemClick(null, 2, 2);
        assertEquals("北京英语广播", ((Radio) next(again, RadioNewBrowserActivity.class).getSerializableExtra("la")).getName());
    }

    @Test
    public void playerPlaysPausesFavoursWalksHistoryAndSetsSpeed() {
        // Saving 5002 before playing 5001 places it ahead in the history, which the previous and
        // next walk below relies on.
        RadioDataMan.getDataMan().saveRadio(radio(5002, "北京新闻广播", "新闻"));
        Radio cri = radio(5001, "CRI环球资讯", "新闻");
        ActivityController<RadioNewBrowserActivity> c = Robolectric.buildActivity(RadioNewBrowserActivity.class,
                new Intent().putExtra("la", cri)).setup();
        RadioNewBrowserActivity player = c.get();
        // The player asks `RadioPlayService` to start the stream. Nothing plays until
        // `runServices` runs that request.
        runServices(player);
        TextView status = (TextView) player.findViewById(R.id.playStatus);
        Wait.until(() -> RadioMgr.isPlaying() && "播放正在进行".equals(status.getText().toString()));
        ImageView playBtn = (ImageView) player.findViewById(R.id.playBtn);
        // While playing, the play button shows the pause drawable.
        assertEquals(R.drawable.tradio_radio_pause, shadowOf(playBtn.getBackground()).getCreatedFromResId());
        // The comment count arrives later and is shown with three leading spaces before the
        // number.
        Wait.until(() -> "   3".equals(((TextView) player.findViewById(R.id.commentBtn)).getText().toString()));

        // `RadioMgr` stops playing on the tap itself, but the status text changes only on the
        // periodic refresh. The test waits 1300 ms of wall-clock time before reading it.
        playBtn.performClick();
        assertFalse(RadioMgr.isPlaying());
        long tick = System.currentTimeMillis() + 1300;
        Wait.until(() -> System.currentTimeMillis() > tick);
        assertEquals("播放已暂停", status.getText().toString());
        // the tick keeps the icon the tap set
        assertEquals(R.drawable.tradio_radio_play, shadowOf(playBtn.getBackground()).getCreatedFromResId());
        playBtn.performClick();
        Wait.until(RadioMgr::isPlaying);

        player.findViewById(R.id.favorBtn).performClick();
        // The favour button toggles: the first click stores 5001 and shows the added toast, and
        // the second removes it.
        assertTrue(RadioDataMan.getDataMan().isFavor("5001"));
        assertEquals("已添加到我的电台", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.favorBtn).performClick();
        assertFalse(RadioDataMan.getDataMan().isFavor("5001"));

        // history is 5002 then 5001: previous goes to 5002 and plays it, next comes back
        player.findViewById(R.id.nextBtn).performClick();
        assertEquals("CRI环球资讯", ((TextView) player.findViewById(R.id.title)).getText().toString());
        player.findViewById(R.id.prevBtn).performClick();
        assertEquals("北京新闻广播", ((TextView) player.findViewById(R.id.title)).getText().toString());
        // Going back to 5002 queues a new service start, which has to run before playback resumes.
        runServices(player);
        Wait.until(RadioMgr::isPlaying);
        player.findViewById(R.id.nextBtn).performClick();
        assertEquals("CRI环球资讯", ((TextView) player.findViewById(R.id.title)).getText().toString());

        player.findViewById(R.id.radio_velocity_icon).performClick();
        // Item 3 of the speed dialog sets 1.5×, as read back through `RadioPlaySettingUtils`.
        clickListItem(ShadowAlertDialog.getLatestAlertDialog(), 3);
        assertEquals(1.5f, RadioPlaySettingUtils.getRadioPlayVelocityValue(), 0.001f);

        player.findViewById(R.id.historyBtn).performClick();
        next(player, RadioHistoryActivity.class);

        // closing keeps the stream by default (SETTING_PLAY_CLOSE true)
        runServices(player);
        Wait.until(RadioMgr::isPlaying);
        // Full teardown of the player activity. With `SETTING_PLAY_CLOSE` left at its default, the
        // stream keeps playing.
        c.pause().stop().destroy();
        assertTrue(RadioMgr.isPlaying());
    }

    @Test
    public void historyListsRadiosClearsAfterConfirmAndOpensPlayer() {
        // Both radios land in history, newest first, so 5004 shows at index 0.
        RadioDataMan.getDataMan().saveRadio(radio(5001, "CRI环球资讯", "新闻"));
        RadioDataMan.getDataMan().saveRadio(radio(5004, "CRI Hit FM", "英语"));
        RadioHistoryActivity history = Robolectric.buildActivity(RadioHistoryActivity.class).setup().get();
        assertEquals("历史收听电台", ((TextView) history.findViewById(R.id.titleText)).getText().toString());
        assertEquals(2, history.mAdapter.getCount());
        assertEquals("CRI Hit FM", history.mAdapter.getItem(0).getName());

        ((ListView) history.findViewById(R.id.xListView)).performItemClick(null, 2, 2);
        // List position 2 is adapter item 1, the older entry, 5001.
        assertEquals("CRI环球资讯", ((Radio) next(history, RadioNewBrowserActivity.class).getSerializableExtra("la")).getName());

        history.findViewById(R.id.deleteBtn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the confirm dialog leaves both history entries in place.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, RadioDataMan.getDataMan().listHistoryRadio().size());
        history.findViewById(R.id.deleteBtn).performClick();
        // Confirming clears the stored history and empties the screen's adapter once the posted
        // work runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, history.mAdapter.getCount());
        assertTrue(RadioDataMan.getDataMan().listHistoryRadio().isEmpty());
    }

    @Test
    public void myRadioListsFavouritesAndOpensPlayer() {
        RadioDataMan.getDataMan().saveRadio(radio(5007, "北京音乐广播", "音乐"));
        // Favourites are stored by id, as text, and must refer to a radio already saved.
        RadioDataMan.getDataMan().addFavorRadio("5007");
        RadioHistoryActivity from = Robolectric.buildActivity(RadioHistoryActivity.class).setup().get();
        // The history screen serves only as a launcher; the helper starts `MyRadioActivity` from
        // it.
        RadioForwardHelper.toMyRadioActivity(from);
        MyRadioActivity mine = Robolectric.buildActivity(MyRadioActivity.class, next(from, MyRadioActivity.class)).setup().get();
        assertEquals("我的电台", ((TextView) mine.findViewById(R.id.titleText)).getText().toString());
        assertEquals(1, mine.mAdapter.getCount());
        ((ListView) mine.findViewById(R.id.xListView)).performItemClick(null, 1, 1);
        // With one favourite, list position 1 is adapter item 0.
        assertEquals("北京音乐广播", ((Radio) next(mine, RadioNewBrowserActivity.class).getSerializableExtra("la")).getName());
    }

    @Test
    public void voaPlayerPlaysFavoursWalksHistoryAndSleepTimerStopsIt() {
        RadioDataMan.getDataMan().saveRadio(radio(5002, "北京新闻广播", "新闻"));
        // The VOA article's stream lies outside the radio range registered in `setUp`, so it is
        // registered here.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://static.example/tingli/radio/4001.mp3"),
                new ShadowMediaPlayer.MediaInfo(3600000, 0));
        TingliCategoryActicleActivity from = Robolectric.buildActivity(TingliCategoryActicleActivity.class,
                new Intent().putExtra("code", "tl_daily").putExtra("category", "每日听力")).setup().get();
        GridView articles = (GridView) from.findViewById(com.calmetra.tingli.R.id.topicList);
        // The "code" and "category" extras select the article list, which loads six items
        // asynchronously.
        Wait.until(() -> articles.getAdapter().getCount() == 6);
        // Grid position 5 is the sixth and last article; it opens the VOA player.
        articles.performItemClick(null, 5, 5);
        VoaRadioBrowserActivity voa = Robolectric.buildActivity(VoaRadioBrowserActivity.class,
                next(from, VoaRadioBrowserActivity.class)).setup().get();
        runServices(voa);
        TextView status = (TextView) voa.findViewById(com.calmetra.tingli.R.id.playStatus);
        Wait.until(() -> "播放正在进行".equals(status.getText().toString()));
        // The playing article is recorded as the last radio article.
        assertEquals("英语晨间广播", RadioDataMan.getDataMan().getLastRadioActicle().getName());

        voa.findViewById(com.calmetra.tingli.R.id.playBtn).performClick();
        Wait.until(() -> "播放已暂停".equals(status.getText().toString()));
        voa.findViewById(com.calmetra.tingli.R.id.playBtn).performClick();
        Wait.until(RadioMgr::isPlaying);

        voa.findViewById(com.calmetra.tingli.R.id.favorBtn).performClick();
        // The favour button stores the article under its own id, 4001.
        assertTrue(RadioDataMan.getDataMan().isFavor("4001"));
        // Previous steps back to 5002 from the history, and next returns to the article.
        voa.findViewById(com.calmetra.tingli.R.id.prevBtn).performClick();
        assertEquals("北京新闻广播", ((TextView) voa.findViewById(com.calmetra.tingli.R.id.title)).getText().toString());
        voa.findViewById(com.calmetra.tingli.R.id.nextBtn).performClick();
        assertEquals("英语晨间广播", ((TextView) voa.findViewById(com.calmetra.tingli.R.id.title)).getText().toString());
        voa.findViewById(com.calmetra.tingli.R.id.historyBtn).performClick();
        next(voa, RadioHistoryActivity.class);

        TimerSettingUtils.showTimerSettingDialog(voa);
        // Choosing item 1 of the timer dialog stores a close time whose text ends with "后关闭".
        clickListItem(ShadowAlertDialog.getLatestAlertDialog(), 1);
        assertTrue(SystemSettingDataMan.getDataMan().getSettingCloseTime().endsWith("后关闭"));
        // Ten minutes of looper time lets the timer fire. It stops playback and clears the stored
        // close time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertFalse(RadioMgr.isPlaying());
        assertNull(SystemSettingDataMan.getDataMan().getSettingCloseTime());
    }

    @Test
    public void streamGoesOnInServiceAndStopsOnCloseWhenSettingSaysSo() {
        // With `SETTING_PLAY_CLOSE` false, destroying the player also stops its stream.
        SuperDataMan.savePref(SuperDataMan.SETTING_PLAY_CLOSE, false);
        ActivityController<RadioNewBrowserActivity> c = Robolectric.buildActivity(RadioNewBrowserActivity.class,
                new Intent().putExtra("la", radio(5010, "经济之声", "财经"))).setup();
        runServices(c.get());
        Wait.until(RadioMgr::isPlaying);
        c.pause().stop().destroy();
        assertFalse(RadioMgr.isPlaying());

        // the service alone keeps the stream and stops it when it ends
        Intent start = new Intent().putExtra("url", "http://static.example/radio/5010.mp3");
        org.robolectric.android.controller.ServiceController<RadioPlayService> service =
                Robolectric.buildService(RadioPlayService.class, start).create().startCommand(0, 1);
        Wait.until(RadioMgr::isPlaying);
        service.destroy();
        assertFalse(RadioMgr.isPlaying());
    }
}
