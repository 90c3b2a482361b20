/*
 * Checks the rules around downloading. DownloadMgr.downloadAllowed depends on the active network
 * type and the SETTING_2G preference. A download blocked on mobile data waits for a dialog
 * confirm. The header is recounted after a delete, and favourites and downloads are kept as
 * separate records. reset clears SETTING_2G, so every test starts with the mobile-data switch off.
 */
package com.tormevex.listen;

import static com.tormevex.listen.DownloadTestSupport.kept;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.http.SuperDataMan;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.stub.StubServer;
import com.tormevex.test.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The mobile-data rule, the progress values and the records that favourites and downloads share. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
    Activity host;
    ListenActicle[] arts = DownloadTestSupport.articles();

    @Before
    public void setUp() {
        StubServer.start();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DownloadTestSupport.reset(arts);
    }

    @Test
    public void mobileDataDownloadsOnlyAfterTheSwitchIsTurnedOn() {
        // -1 makes network() install no active network at all, which must block downloads.
        DownloadTestSupport.network(-1);
        assertFalse(DownloadMgr.downloadAllowed(host));
        DownloadTestSupport.network(ConnectivityManager.TYPE_WIFI);
        assertTrue(DownloadMgr.downloadAllowed(host));
        DownloadTestSupport.network(ConnectivityManager.TYPE_MOBILE);
        assertFalse(DownloadMgr.downloadAllowed(host));

        // On mobile data with the switch off, download records nothing and starts no progress; it
        // only shows the dialog.
        DownloadUtils.download(arts[0], host);
        assertFalse(ListenDataMan.getListenDataMan().containDownloadListen(arts[0]));
        assertEquals(0, DownloadMgr.getAdAppMgr().getProgress(arts[0].getMp3path()));
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());

        // Confirming turns the switch on and lets the same download proceed without download being
        // called again.
        DownloadTestSupport.confirm();
        assertTrue(SuperDataMan.getPref(SuperDataMan.SETTING_2G, false));
        assertTrue(DownloadMgr.downloadAllowed(host));
        assertTrue(ListenDataMan.getListenDataMan().containDownloadListen(arts[0]));
        Wait.until(() -> DownloadMgr.getAdAppMgr().getProgress(arts[0].getMp3path()) == 100);
        // The list kept for listen_download must end as exactly article 101.
        Wait.until(() -> kept("listen_download").equals(java.util.Collections.singletonList("101")));
    }

    @Test
    public void deletingOneDownloadRecountsTheHeader() {
        DownloadTestSupport.network(ConnectivityManager.TYPE_WIFI);
        for (ListenActicle a : arts) {
            DownloadUtils.download(a, host);
            // Each download is let finish before the next one starts.
            Wait.until(() -> DownloadMgr.getAdAppMgr().getProgress(a.getMp3path()) == 100);
        }
        ListenForwardHelper.toListenDownloadListActivity(host, null, null);
        ListenDownloadListActivity downloads = DownloadTestSupport.open(host, ListenDownloadListActivity.class);
        DownloadTestSupport.longPress((ListView) downloads.findViewById(R.id.xListView), 1);
        DownloadTestSupport.confirm();
        // Two files of 16680 bytes, 33360 in total, are shown as 0.03MB.
        assertEquals("2篇(共0.03MB)", ((TextView) downloads.findViewById(R.id.infoText)).getText().toString());
    }

    @Test
    public void unfavouringADownloadedArticleKeepsItInTheDownloads() {
        ListenDataMan dataMan = ListenDataMan.getListenDataMan();
        dataMan.toggleFavor(arts[1]);
        dataMan.saveDownloadListen(arts[1]);
        // Here removeFavor takes the article itself, while reset passes the id as a String.
        dataMan.removeFavor(arts[1]);
        assertEquals(0, dataMan.listFavors().size());
        // The download record still holds the title after the favourite is gone, so the two lists
        // keep separate entries.
        assertEquals(arts[1].getTitle(), dataMan.listDownloadListen().get(0).getTitle());
    }
}
