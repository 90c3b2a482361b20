/*
 * Robolectric tests run the follow-read screens against StubServer. They cover a detail with
 * threaded comments and a voice reply; a comment screen posting text, an image and a reply; a list
 * of kept follow-reads with removal; and moves from a detail to its source list and to all
 * comments. Before each test, setUp starts StubServer, calls freshTable and logout, and builds a
 * bare host activity. Tests that post call login themselves. Screens opened through
 * FollowReadTestSupport are closed in tearDown.
 */
package com.tormevex.readfollow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.ETMan;
import com.tormevex.comment.Comment;
import com.tormevex.publish.view.PublishFollowReadView;
import com.tormevex.publish.view.PublishReplyView;
import com.tormevex.stub.StubServer;
import com.tormevex.test.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The follow-read jobs, each from the opener a user reaches, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FollowReadJobsTest {

    /**
     * Screens opened or followed through this helper are the ones closeAll handles in tearDown.
     */
    private final FollowReadTestSupport screens = new FollowReadTestSupport();
    private Activity host;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        FollowReadTestSupport.freshTable();
        FollowReadTestSupport.logout();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        screens.closeAll();
    }

    /** The detail as open(id) reaches it: its item, audio, latest comments and count. */
    private FollowReadMoreDetailActivity openDetail(String id) {
        // The start is awaited because the detail screen is not launched synchronously by open.
        // The comment header gains "(" only once the count is filled in, so the second wait covers
        // both comments and count.
        FollowReadMoreDetailActivity.open(id, host);
        Wait.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        FollowReadMoreDetailActivity detail = screens.next(host, FollowReadMoreDetailActivity.class);
        Wait.until(() -> detail.list.size() > 0 && ((TextView) detail.findViewById(R.id.commentText)).getText().toString().contains("("));
        return detail;
    }

    @Test
    public void detailShowsItemCommentsAndPostsVoiceReply() throws Exception {
        FollowReadMoreDetailActivity detail = openDetail("8001");
        assertEquals("The weather is getting warmer every day.", ((TextView) detail.findViewById(R.id.contentText)).getText().toString());
        assertEquals("来源：听力  四级真题 2024年6月 Section A", ((TextView) detail.findViewById(R.id.source)).getText().toString());
        assertEquals("3''", ((TextView) ((android.view.ViewGroup) detail.findViewById(R.id.fayin)).getChildAt(1)).getText().toString());
        int before = detail.list.size();
        assertEquals("所有评论(" + before + ")", ((TextView) detail.findViewById(R.id.commentText)).getText().toString());
        // threaded: the reply 7003 follows its parent 7001
        assertEquals(detail.list.indexOf(find(detail.list, 7001L)) + 1, detail.list.indexOf(find(detail.list, 7003L)));

        FollowReadTestSupport.login();
        PublishFollowReadView publish = (PublishFollowReadView) detail.findViewById(R.id.comment_view);
        FollowReadTestSupport.record(publish);
        FollowReadTestSupport.publish(publish);
        // The voice reply is inserted at index 0, from the logged-in user open-fr-1, with its
        // uploaded audio URL. Its target id is "0", which marks a top-level comment.
        Wait.until(() -> detail.list.size() == before + 1);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        Comment posted = detail.list.get(0);
        assertEquals("跟读者", posted.getFromLabel());
        assertEquals("open-fr-1", posted.getFromId());
        assertTrue(posted.getSpeakUrl(), posted.getSpeakUrl().startsWith("http://api.example/upload/files/"));
        assertEquals("0", posted.getToTargetId());
    }

    @Test
    public void commentScreenPostsTextImageAndReply() throws Exception {
        FollowRead item = new FollowRead();
        item.setId(8002L);
        item.setContent("Could you tell me the way to the library?");
        FollowReadCommentActivity screen = screens.open(FollowReadCommentActivity.class,
                new Intent(host, FollowReadCommentActivity.class).putExtra("news", item).putExtra("title", "评论"));
        Wait.until(() -> screen.list.size() > 0);
        // n is the seeded count. Each successful post below adds exactly one row.
        int n = screen.list.size();
        FollowReadTestSupport.login();
        PublishReplyView publish = (PublishReplyView) screen.findViewById(R.id.comment_view);

        ((EditText) screen.findViewById(R.id.tv_comment_fake)).setText("我也来读一遍");
        screen.findViewById(R.id.tv_publish).performClick();
        Wait.until(() -> screen.list.size() == n + 1);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // The image post puts an uploaded image URL on the newest comment at index 0.
        publish.setImage(FollowReadTestSupport.image(screen));
        screen.findViewById(R.id.tv_publish).performClick();
        Wait.until(() -> screen.list.size() == n + 2);
        assertTrue(screen.list.get(0).getImgUrl().startsWith("http://api.example/upload/files/"));

        // reply to the seeded comment through its row's reply button
        ListView list = (ListView) screen.findViewById(R.id.commentList);
        int parent = screen.list.indexOf(find(screen.list, 7005L));
        // The reply button on 7005's row switches the screen into reply mode, awaited through
        // isReply, before the text is sent.
        list.getAdapter().getView(parent, null, list).findViewById(R.id.replyBtn).performClick();
        Wait.until(() -> screen.isReply);
        ((EditText) screen.findViewById(R.id.tv_comment_fake)).setText("谢谢提醒");
        screen.findViewById(R.id.tv_publish).performClick();
        Wait.until(() -> screen.list.size() == n + 3);
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        // Unlike top-level posts, the reply lands right after 7005, and its row text names the
        // parent's author.
        Comment reply = screen.list.get(screen.list.indexOf(find(screen.list, 7005L)) + 1);
        assertEquals("7005", reply.getToTargetId());
        assertEquals("open-fr-1", reply.getFromId());
        assertEquals("open-fr-1", screen.list.get(0).getFromId());
        assertTrue(FollowReadTestSupport.rows(list).contains("回复 @Lily：谢谢提醒"));
    }

    @Test
    public void myFollowReadsListAndRemove() throws Exception {
        FollowReadTestSupport.login();
        // Rows are inserted straight into followread_favorite with time equal to id. The screen
        // lists them newest first, so 8003 leads.
        for (long id = 8001; id <= 8003; id++) {
            FollowRead f = new FollowRead();
            f.setId(id);
            f.setContent("kept " + id);
            f.setSource("listen");
            FollowReadHSQLDataMan.getDbDataManager().getSystemDbContext().update(
                    "insert into followread_favorite(openId, followReadId, time, content) values(?,?,?,?)",
                    new String[]{"open-fr-1", String.valueOf(id), String.valueOf(id), ETMan.getMananger().getGson().toJson(f)});
        }
        MyFollowReadActivity screen = screens.open(MyFollowReadActivity.class, new Intent(host, MyFollowReadActivity.class));
        assertEquals(3, screen.items.size());
        assertEquals("kept 8003", screen.items.get(0).getContent());
        // Refreshing reloads the same three rows and adds no duplicates.
        screen.onRefresh();
        assertEquals(3, screen.items.size());

        ListView list = (ListView) screen.findViewById(R.id.xListView);
        // The first data row sits after any header views. Choice 1 of the long-press menu and then
        // the positive button remove that row, 8003, leaving 8002 first.
        list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount(), 0);
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView choices = (ListView) shadowOf(menu).getView();
        choices.performItemClick(null, 1, 1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> screen.items.size() == 2);
        screen.onRefresh();
        assertEquals(2, screen.items.size());
        assertEquals("kept 8002", screen.items.get(0).getContent());
    }

    @Test
    public void sourceItemsAndAllCommentsFromDetail() throws Exception {
        FollowReadMoreDetailActivity detail = openDetail("8001");
        // The source line opens FollowReadMoreActivity with four items. Tapping item 1 opens a
        // detail for that item's id.
        detail.findViewById(R.id.source).performClick();
        FollowReadMoreActivity more = screens.next(detail, FollowReadMoreActivity.class);
        ListView items = (ListView) more.findViewById(R.id.listView);
        Wait.until(() -> items.getAdapter().getCount() == 4);
        assertEquals("听力跟读", ((TextView) more.findViewById(R.id.titleText)).getText().toString());
        items.performItemClick(null, 1, 1);
        FollowReadMoreDetailActivity second = screens.next(more, FollowReadMoreDetailActivity.class);
        assertEquals(((FollowRead) items.getAdapter().getItem(1)).getId(), second.news.getId());

        detail.findViewById(R.id.allCommentBtn).performClick();
        Wait.until(() -> shadowOf(detail).peekNextStartedActivity() != null);
        FollowReadCommentActivity all = screens.next(detail, FollowReadCommentActivity.class);
        Wait.until(() -> all.list.size() >= 4);
        assertEquals("所有评论", ((TextView) all.findViewById(R.id.titleText)).getText().toString());
    }

    static Comment find(List<Comment> list, long id) {
        // getId is checked for null first, so comments without an id are skipped instead of
        // failing when the Long is unboxed.
        for (Comment c : list) {
            if (c.getId() != null && c.getId() == id) return c;
        }
        throw new AssertionError("no comment " + id);
    }
}
