/*
 * Walks the download flow from end to end. The three seed articles are favoured and each is
 * downloaded from its row in the favourites list. The download list is then opened to check its
 * header, playing, deleting one and clearing all. DownloadTestSupport resets favourites,
 * downloads, files and route records before each test and reports wifi, so downloads start without
 * the mobile-data prompt. Every check that depends on the server or a file transfer is gated by
 * Wait.until.
 */
package com.tormevex.listen;

import static com.tormevex.listen.DownloadTestSupport.kept;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.stub.StubServer;
import com.tormevex.test.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Downloading from a list row, and the download list of the 我的 tab. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    Activity host;
    /**
     * Built fresh for each test instance: ids 101 to 103, all in menu 1.
     */
    ListenActicle[] arts = DownloadTestSupport.articles();

    @Before
    public void setUp() {
        StubServer.start();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DownloadTestSupport.reset(arts);
        DownloadTestSupport.network(ConnectivityManager.TYPE_WIFI);
    }

    @Test
    public void rowDownloadShowsProgressThenTheListCountsSizesDeletesAndClears() {
        for (ListenActicle a : arts) ListenDataMan.getListenDataMan().toggleFavor(a);
        ListenForwardHelper.toListenFavorListActivity(host);
        ListenFavorListActivity favors = DownloadTestSupport.open(host, ListenFavorListActivity.class);
        ListView favorList = (ListView) favors.findViewById(R.id.xListView);
        View[] rows = new View[3];
        for (int i = 0; i < 3; i++) {
            // The row views are kept so that the same objects can be checked again after
            // refreshDownload.
            rows[i] = favors.mAdapter.getView(i, null, favorList);
            assertEquals(View.VISIBLE, rows[i].findViewById(R.id.downloadBtn).getVisibility());
            rows[i].findViewById(R.id.downloadBtn).performClick();
            // each download sends the whole list, so one is let land before the next is sent
            final int downloads = i + 1;
            Wait.until(() -> kept("listen_download").size() == downloads);
        }
        for (ListenActicle a : arts) {
            // Progress reaching 100 for an mp3 path marks its file as finished.
            Wait.until(() -> DownloadMgr.getAdAppMgr().getProgress(a.getMp3path()) == 100);
        }
        // The download button of a finished article is expected to be hidden only after
        // refreshDownload.
        favors.refreshDownload();
        assertEquals(View.GONE, rows[0].findViewById(R.id.downloadBtn).getVisibility());
        // Each file is 16680 bytes; three of them make 50040 bytes, which the header below shows
        // as 0.05MB.
        assertEquals(16680, new File(FileDownload.getFile(arts[0].getMp3path())).length());

        ListenForwardHelper.toListenDownloadListActivity(favors, null, null);
        ListenDownloadListActivity downloads = DownloadTestSupport.open(favors, ListenDownloadListActivity.class);
        ListView list = (ListView) downloads.findViewById(R.id.xListView);
        TextView info = (TextView) downloads.findViewById(R.id.infoText);
        assertEquals("3篇(共0.05MB)", info.getText().toString());
        // Four adapter items for three articles; list position 1 is article 101, as the click
        // below shows, so the articles start one position in.
        assertEquals(4, list.getAdapter().getCount());

        list.performItemClick(null, 1, 0);
        ListenBrowseJobsTest.assertPlayerOpened(downloads, 101);

        // Deleting position 1 removes article 101 and only its file; the next file stays.
        DownloadTestSupport.longPress(list, 1);
        DownloadTestSupport.confirm();
        assertEquals(3, list.getAdapter().getCount());
        assertFalse(FileDownload.isExistFile(arts[0].getMp3path()));
        assertTrue(FileDownload.isExistFile(arts[1].getMp3path()));

        downloads.findViewById(R.id.clearBtn).performClick();
        // After clearing, one adapter item is left, no articles remain and the header reads zero.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("0篇(共0MB)", info.getText().toString());
        assertFalse(FileDownload.isExistFile(arts[1].getMp3path()));
    }
}
