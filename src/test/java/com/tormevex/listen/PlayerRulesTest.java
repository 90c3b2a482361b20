/*
 * Robolectric tests of the player's rules. They cover how each play model picks the next and
 * previous article, how line start times map play positions to lines, how the lines reset when the
 * article changes, how word catching turns off in all three players, and how favourites and
 * downloads are stored and synced. ListenMgr's static list and current article are set directly
 * where a test needs a fixed order. Play models are reached by cycling changePlayModelAndTip,
 * since that is the only way the tests change the model.
 */
package com.tormevex.listen;

import static com.tormevex.test.Wait.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.stub.DownloadRoutes;
import com.tormevex.test.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The player's rules: play-model order, line-time sync, favourites and downloads. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest extends PlayerTestBase {

    /**
     * Cycles the stored model until it equals the target. This only ends if cycling reaches that
     * model.
     */
    static void setModel(int model) {
        while (ListenDataMan.getListenDataMan().getPlayModel() != model) {
            ListenDataMan.getListenDataMan().changePlayModelAndTip();
        }
    }

    long nextId() {
        // Unboxing the returned id throws if playNext gives null, so the null case calls playNext
        // directly.
        return ListenMgr.playNext().getId();
    }

    @Test
    public void playModelsOrderTheList() {
        ListenMgr.listenActicles = Arrays.asList(article(101), article(102), article(103));
        ListenMgr.listenActicle = article(103);
        setModel(ListenPlayModel.MODEL_TABLE_CIRCLE);
        // Table circle wraps from the last article, 103, to 101. playPrev then gives 102, the one
        // before 103, so the nextId call did not move listenActicle.
        assertEquals(101, nextId());
        assertEquals(102, ListenMgr.playPrev().getId().longValue());
        setModel(ListenPlayModel.MODEL_SINGLE_CIRCLE);
        // Single circle repeats 103 both forward and back.
        assertEquals(103, nextId());
        assertEquals(103, ListenMgr.playPrev().getId().longValue());
        setModel(ListenPlayModel.MODEL_RANDOM_CIRCLE);
        for (int i = 0; i < 10; i++) {
            // Random order only ever picks ids from the list.
            assertTrue(Arrays.asList(101L, 102L, 103L).contains(nextId()));
        }
        ListenMgr.listenActicle = null;
        // With no current article there is no next one.
        assertNull(ListenMgr.playNext());
    }

    @Test
    public void aFinishedArticleIsFollowedByTheNextInListOrder() {
        // The 101 mp3 lasts 2000 ms. Idling 2100 ms passes its end, and completion makes the
        // service start 102, the next article in list order.
        media("http://static.example/listen/mp3/101.mp3", 2000);
        setModel(ListenPlayModel.MODEL_TABLE_CIRCLE);
        ListenMgr.startPlay(app, article(101));
        runService();
        assertTrue(ListenMgr.isPlaying());
        idle(2100);
        Intent next = runService();
        assertTrue(next.getStringExtra(ListenMgr.PLAY_FILE).endsWith("/102.mp3"));
        assertEquals(Long.valueOf(102), ListenMgr.listenActicle.getId());
    }

    @Test
    public void linesFollowThePlayTimeInMilliseconds() throws Exception {
        ListenActicle la = article(103);
        ListenerPowerBrowser.open(la, host);
        ListenerPowerBrowser player = Robolectric.buildActivity(ListenerPowerBrowser.class, next(host)).setup().get();
        runService();
        Object api = bridge(player.mWebView);
        call(api, "addLine", "10301", "00:00:00");
        // Fractional seconds count: "00:00:06.5" is 6500 ms. A line starts at its own time, so
        // 6499 ms is still 10301 and 6500 ms is 10302.
        call(api, "addLine", "10302", "00:00:06.5");
        call(api, "addLine", "10303", "00:00:13");
        assertEquals("10301", player.getPlayLine(6499));
        assertEquals("10302", player.getPlayLine(6500));
        assertEquals("10302", player.getPlayLine(12999));
        // The last line stays current from 13000 ms onward.
        assertEquals("10303", player.getPlayLine(13000));
        call(api, "play", "10303", "00:00:13");
        assertTrue(ListenMgr.getPlayPosition() >= 13000 && ListenMgr.getPlayPosition() < 14000);
        // the last line is selected while it plays
        Wait.until(() -> String.valueOf(lastUrl(player.mWebView)).contains("selectLine('10303')"));
        // chineseOpen reports "open" while the Chinese text has not been switched off.
        assertEquals("open", call(api, "chineseOpen"));
    }

    @Test
    public void aWordTapWithCatchingOffOpensNoLookup() throws Exception {
        ListenerBrowserActivity.open(article(101), host);
        ListenerPowerBrowser power = Robolectric.buildActivity(ListenerPowerBrowser.class, next(host)).setup().get();
        runService();
        click(power.getWindow().getDecorView(), R.id.mBtn);
        // The power player's catch switch sits in the more popup. With it unchecked, a word tap
        // opens no new popup, and the same popup is still the latest.
        PopupWindow more = popup();
        ((CheckBox) more.getContentView().findViewById(R.id.catchSwitch)).setChecked(false);
        call(bridge(power.mWebView), "showTranslate", "passport", "May I see your passport?", "0.5", "0.3");
        assertSame(more, popup());

        ListenerBrowserActivity.openById(1001L, host);
        ListenerBrowserActivity older = Robolectric.buildActivity(ListenerBrowserActivity.class, next(host)).setup().get();
        // On the older player, catchSwitchBtn turns catching off, and a word tap leaves
        // bgCatchPanel GONE.
        click(older.getWindow().getDecorView(), R.id.catchSwitchBtn);
        call(bridge(older.mWebView), "showTranslate", "morning", "0.5", "0.3");
        assertEquals(View.GONE, older.bgCatchPanel.getVisibility());

        openTabs();
        ListenerBrowserFragment tab = ListenerBrowserFragment.listenBrowserFragment;
        // The tab fragment starts with the closed-word icon, so it reads the catch setting the
        // older player just turned off.
        assertEquals(R.drawable.listen_closeword, shadowOf(tab.catchSwitchBtn.getDrawable()).getCreatedFromResId());
        call(bridge(tab.mWebView), "showTranslate", "morning", "0.5", "0.3");
        assertEquals(View.GONE, tab.bgCatchPanel.getVisibility());
    }

    @Test
    public void aSwitchedArticleHasOnlyItsOwnLines() throws Exception {
        ListenerBrowserActivity.openById(1001L, host);
        ListenerBrowserActivity player = Robolectric.buildActivity(ListenerBrowserActivity.class, next(host)).setup().get();
        runService();
        Object api = bridge(player.mWebView);
        call(api, "addLine", "100101", "00:00:00");
        call(api, "addLine", "100102", "00:00:06");
        call(api, "addLine", "100103", "00:00:13");
        // After switching to 1002, only its own lines count: 6500 ms gives 100201, not 100102, and
        // 20000 ms gives 100202, not 100103.
        click(player.getWindow().getDecorView(), R.id.playNextBtn);
        Wait.until(() -> Long.valueOf(1002).equals(player.news.getId()));
        call(api, "addLine", "100201", "00:00:00");
        call(api, "addLine", "100202", "00:00:07");
        assertEquals("100201", player.getPlayLine(6500));
        assertEquals("100202", player.getPlayLine(20000));

        settle(); // the older player's menu request must not replace the list set here
        // The list is set only after settle; otherwise a late reply could replace it.
        ListenMgr.listenActicles = Arrays.asList(article(101), article(102), article(103));
        setModel(ListenPlayModel.MODEL_TABLE_CIRCLE);
        ListenerPowerBrowser.open(article(103), host);
        ListenerPowerBrowser power = Robolectric.buildActivity(ListenerPowerBrowser.class, next(host)).setup().get();
        Object powerApi = bridge(power.mWebView);
        call(powerApi, "addLine", "10301", "00:00:00");
        call(powerApi, "addLine", "10302", "00:00:06");
        click(power.getWindow().getDecorView(), R.id.playNextBtn);
        // From 103, table circle wraps to 101, and only 101's line is registered afterwards.
        Wait.until(() -> Long.valueOf(101).equals(power.news.getId()));
        call(powerApi, "addLine", "10101", "00:00:00");
        assertEquals("10101", power.getPlayLine(1000));
    }

    @Test
    public void favouritesAndDownloadsAreKeptAndSynced() {
        ListenDataMan dm = ListenDataMan.getListenDataMan();
        ListenActicle a = article(101);
        a.setTitle("A");
        ListenActicle b = article(102);
        b.setTitle("B");
        dm.toggleFavor(a);
        // DownloadRoutes.kept records the favourite ids sent to the server, so each toggle syncs
        // the whole list: [101], then [101, 102].
        Wait.until(() -> Arrays.asList("101").equals(DownloadRoutes.kept.get("listen_favor")));
        dm.toggleFavor(b);
        Wait.until(() -> Arrays.asList("101", "102").equals(DownloadRoutes.kept.get("listen_favor")));
        assertEquals(2, dm.getFavorSize());
        // The newest favourite comes first.
        assertEquals("B", dm.listFavors().get(0).getTitle());
        dm.removeFavor(a);
        assertFalse(dm.containFavor(a));
        assertEquals(1, dm.listFavors().size());

        dm.saveDownloadListen(b);
        dm.saveDownloadListen(b);
        // Saving the same article twice keeps one entry.
        assertEquals(1, dm.getDownloadListenSize());
        assertEquals("B", dm.listDownloadListen().get(0).getTitle());
        DownloadMgr.getAdAppMgr().startListenDownload(app, b);
        Wait.until(() -> FileDownload.isExistFile(b.getMp3path()));

        // a downloaded article plays from its file, in its menu's cached list
        ListenMgr.listenActicles = Arrays.asList(article(301), article(302));
        // The current list holds unrelated 301 and 302, while menu 1's cache holds [a, b].
        dm.saveCacheByMenu(1L, Arrays.asList(a, b));
        // The media is registered at the local file path, so playback comes from the downloaded
        // file.
        media(FileDownload.getFile(b.getMp3path()), 30000);
        ListenMgr.startPlay(app, b);
        runService();
        assertTrue(ListenMgr.isPlaying());
        setModel(ListenPlayModel.MODEL_TABLE_CIRCLE);
        // Next after b (102) is 101, from menu 1's cached list rather than 301 or 302, so playing
        // b switched the list to its menu's cache.
        assertEquals(101, nextId());
    }
}
