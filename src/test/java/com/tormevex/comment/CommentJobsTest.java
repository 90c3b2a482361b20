/*
 * Drives CommentHomeActivity through its two entry points and checks its list against the comments
 * the StubServer serves. Each test starts an intent from a plain host activity. next() then takes
 * that intent from the host's shadow and builds the real screen from it. Wait.until polls because
 * the comments arrive asynchronously.
 */
package com.tormevex.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.tormevex.base.R;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.stub.StubServer;
import com.tormevex.test.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An article's and a radio's comments, as the old player's comment button and the radio player open them. */
@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {

    private Activity host;

    /**
     * The server is started before each test so that the comment screen has something to load
     * from.
     */
    @Before
    public void setUp() {
        StubServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Fails unless the host's last started intent targets CommentHomeActivity, then runs that
     * screen through setup so its loading begins.
     */
    private CommentHomeActivity next() {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CommentHomeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CommentHomeActivity.class, intent).setup().get();
    }

    @Test
    public void articleCommentsAndAddOne() {
        ListenActicle article = new ListenActicle();
        article.setId(101L);
        article.setTitle("四级真题 2024年6月 Section A");
        CommentHomeActivity.open(host, article);
        CommentHomeActivity screen = next();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // At least three comments must arrive before the count is read; n keeps that count so the
        // new comment can be detected as exactly one more row.
        Wait.until(() -> list.getAdapter().getCount() >= 3);
        int n = list.getAdapter().getCount();
        assertTrue(items(list).contains("这套真题很经典"));

        ((EditText) screen.findViewById(R.id.contentEdit)).setText("第二题没听清");
        screen.findViewById(R.id.sendBtn).performClick();
        Wait.until(() -> list.getAdapter().getCount() == n + 1);
        // The new comment is expected at position 0, so adding one puts it at the top, not the
        // end.
        assertEquals("第二题没听清", list.getAdapter().getItem(0));
    }

    @Test
    public void radioCommentsThroughTheForwardHelper() {
        // The radio kind is passed as a string with an id and a title, unlike the article path,
        // which passes a ListenActicle.
        CommentForwardHelper.toCommentActivity(host, 5001L, "早间新闻", "radio");
        CommentHomeActivity screen = next();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        Wait.until(() -> list.getAdapter().getCount() >= 3);
        assertTrue(items(list).contains("新闻很及时"));
    }

    /**
     * Collects the adapter items so contains can be checked without knowing where a comment sits.
     */
    private static java.util.List<Object> items(ListView list) {
        java.util.List<Object> out = new java.util.ArrayList<Object>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(list.getAdapter().getItem(i));
        return out;
    }
}
