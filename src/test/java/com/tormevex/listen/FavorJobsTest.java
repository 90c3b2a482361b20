/*
 * Covers the favourites list and the article feedback screen. Favouriting the three seed articles
 * in order must give a list with the newest first. A click opens the player, and a confirmed long
 * press deletes an entry both locally and in the server's record. The feedback test checks the
 * toast for empty input, then the text the server receives.
 */
package com.tormevex.listen;

import static com.tormevex.listen.DownloadTestSupport.kept;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.stub.DownloadRoutes;
import com.tormevex.stub.StubServer;
import com.tormevex.test.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The favourites list of the 我的 tab and the feedback about an article. */
@RunWith(RobolectricTestRunner.class)
public class FavorJobsTest {
    Activity host;
    ListenActicle[] arts = DownloadTestSupport.articles();

    @Before
    public void setUp() {
        StubServer.start();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DownloadTestSupport.reset(arts);
    }

    @Test
    public void favouritesOpenThePlayerAndLongPressDeletesAfterConfirm() {
        // each toggle sends the whole list, so one is let land before the next is sent
        for (int i = 0; i < arts.length; i++) {
            ListenDataMan.getListenDataMan().toggleFavor(arts[i]);
            final int favoured = i + 1;
            // favoured is copied into a final local because the lambda cannot read the changing
            // loop index.
            Wait.until(() -> kept("listen_favor").size() == favoured);
        }

        ListenForwardHelper.toListenFavorListActivity(host);
        ListenFavorListActivity favors = DownloadTestSupport.open(host, ListenFavorListActivity.class);
        ListView list = (ListView) favors.findViewById(R.id.xListView);
        assertEquals(3, list.getAdapter().getCount());
        // The last one favoured, arts[2], comes first, so the list is newest first.
        assertEquals(arts[2].getTitle(), favors.mAdapter.getItem(0).getTitle());

        list.performItemClick(null, 0, 0);
        // Position 0 opening article 103 confirms that clicks follow the same order.
        ListenBrowseJobsTest.assertPlayerOpened(favors, 103);

        // Position 1 is the middle article, arts[1], with id 102.
        DownloadTestSupport.longPress(list, 1);
        DownloadTestSupport.confirm();
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(ListenDataMan.getListenDataMan().containFavor(arts[1]));
        // The server's record drops 102 and keeps 101 and 103 in ascending order.
        Wait.until(() -> kept("listen_favor").equals(java.util.Arrays.asList("101", "103")));
    }

    @Test
    public void feedbackAboutAnArticleIsSentAndClosesTheScreen() {
        ListenForwardHelper.toListenFeedActivity(host, arts[0]);
        ListenFeedActivity feed = DownloadTestSupport.open(host, ListenFeedActivity.class);
        feed.findViewById(R.id.sendBtn).performClick();
        // An empty suggestion is rejected with a toast and nothing is sent.
        assertEquals("请填写您的建议", ShadowToast.getTextOfLatestToast());

        ((EditText) feed.findViewById(R.id.fankuiEditText)).setText("音频有杂音");
        ((EditText) feed.findViewById(R.id.contactText)).setText("qq 12345");
        feed.findViewById(R.id.sendBtn).performClick();
        // The screen finishes only after the send completes, so the wait precedes the toast check.
        Wait.until(feed::isFinishing);
        assertEquals("感谢反馈!", ShadowToast.getTextOfLatestToast());
        String sent = DownloadRoutes.feeds.get(DownloadRoutes.feeds.size() - 1);
        // The sent text must end with the article id, the title, the suggestion and the contact,
        // joined in that order by hyphens, with a double hyphen before the contact.
        assertTrue(sent, sent.endsWith("listen-feed:101-" + arts[0].getTitle() + "-音频有杂音--qq 12345"));
    }
}
