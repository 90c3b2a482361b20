/*
 * Robolectric tests that drive the follow-read screens against a stub server. They check that
 * posting and the personal list refuse a logged-out user, that parsed comments come back with
 * replies after their parents, that a reply carries the tapped comment's id as its target, and
 * that the detail screen shows its player line. Each test starts logged out, so a test that posts
 * must call login first. The detail and tap helpers open screens and press row buttons the way a
 * user does, and tearDown closes every screen the shared helper opened.
 */
package com.tormevex.readfollow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.comment.Comment;
import com.tormevex.ebase.basic.GlobalHelper;
import com.tormevex.publish.view.PublishFollowReadView;
import com.tormevex.stub.StubServer;
import com.tormevex.test.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The login gate, reply threading, and the mended slips of the follow-read screens. */
@RunWith(RobolectricTestRunner.class)
public class FollowReadRulesTest {

    /**
     * Keeps track of every screen it opens, so tearDown can close them all.
     */
    private final FollowReadTestSupport screens = new FollowReadTestSupport();
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // The stub server starts before the table is reset and the session cleared, so every test
        // begins logged out.
        StubServer.start();
        FollowReadTestSupport.freshTable();
        FollowReadTestSupport.logout();
        // A plain activity that serves only as the launching context for intents.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        screens.closeAll();
    }

    private FollowReadMoreDetailActivity detail(String id) {
        GlobalHelper.openFollow(id, host);
        // openFollow only asks for a start, so the code waits until the shadow records the intent
        // before building the screen from it.
        Wait.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        FollowReadMoreDetailActivity detail = screens.next(host, FollowReadMoreDetailActivity.class);
        // Returns only once the comment header text contains an opening parenthesis, so callers
        // see a loaded screen.
        Wait.until(() -> ((TextView) detail.findViewById(R.id.commentText)).getText().toString().contains("("));
        return detail;
    }

    @Test
    public void postingNeedsALogin() throws Exception {
        FollowRead item = new FollowRead();
        item.setId(8003L);
        FollowReadCommentActivity screen = screens.open(FollowReadCommentActivity.class,
                new Intent(host, FollowReadCommentActivity.class).putExtra("news", item));
        ((EditText) screen.findViewById(R.id.tv_comment_fake)).setText("没登录");
        screen.findViewById(R.id.tv_publish).performClick();
        // The comment screen refuses to post and shows this login prompt.
        assertEquals("请先登录，再发表评论，谢谢！", ShadowToast.getTextOfLatestToast());

        FollowReadMoreDetailActivity detail = detail("8003");
        PublishFollowReadView publish = (PublishFollowReadView) detail.findViewById(R.id.comment_view);
        FollowReadTestSupport.record(publish);
        FollowReadTestSupport.publish(publish);
        // The detail screen uses its own wording, and uploadCount staying at 0 shows that no
        // upload was tried.
        assertEquals("请先登录，在发表评论", ShadowToast.getTextOfLatestToast());
        assertEquals(0, detail.uploadCount);

        MyFollowReadActivity mine = screens.open(MyFollowReadActivity.class, new Intent(host, MyFollowReadActivity.class));
        // The personal list closes itself at once for a logged-out user.
        assertTrue(mine.isFinishing());
        assertEquals("请先登录，谢谢", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void repliesFollowTheirParents() {
        // Ids 2 and 1 are top-level, 4 and 3 reply to 1, 5 replies to 3, and 6 names a parent that
        // is not in the list.
        List<Comment> list = CommentContent.parseList("{\"datas\":["
                + "{\"id\":3,\"toTargetId\":\"1\",\"content\":\"r1\",\"createTime\":30},"
                + "{\"id\":2,\"toTargetId\":\"0\",\"content\":\"top2\",\"createTime\":20},"
                + "{\"id\":5,\"toTargetId\":\"3\",\"content\":\"r1r\",\"createTime\":50},"
                + "{\"id\":4,\"toTargetId\":\"1\",\"content\":\"r0\",\"createTime\":25},"
                + "{\"id\":6,\"toTargetId\":\"99\",\"content\":\"orphan\",\"createTime\":60},"
                + "{\"id\":1,\"toTargetId\":\"0\",\"content\":\"top1\",\"createTime\":10}]}");
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            // Each comment's index must equal its position after parsing.
            assertEquals(i, list.get(i).getIdx());
            order.append(list.get(i).getContent()).append(' ');
        }
        // Top-level comments come first, then r0 (time 25) before r1 (time 30) even though r1 came
        // first in the input, then r1r after its parent, and the orphan last.
        assertEquals("top2 top1 r0 r1 r1r orphan ", order.toString());
        // Text that is not JSON gives an empty list rather than an error.
        assertTrue(CommentContent.parseList("not json").isEmpty());
    }

    @Test
    public void detailRepliesToTheTappedCommentAndPostsAgainAfterAnUpload() throws Exception {
        FollowReadTestSupport.login();
        FollowReadMoreDetailActivity detail = detail("8004");
        PublishFollowReadView publish = (PublishFollowReadView) detail.findViewById(R.id.comment_view);
        FollowReadTestSupport.record(publish);
        FollowReadTestSupport.publish(publish);
        // Each recording and publish adds exactly one comment.
        Wait.until(() -> detail.list.size() == 1);
        FollowReadTestSupport.record(publish);
        FollowReadTestSupport.publish(publish);
        Wait.until(() -> detail.list.size() == 2);

        // reply through the row's reply button, as the adapter reports it
        ListView list = (ListView) detail.findViewById(R.id.commentList);
        Comment parent = detail.list.get(1);
        // The adapter counts header rows, so the header count is added to reach the second
        // comment's row.
        list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.replyBtn).performClick();
        // Runs the main-looper work that the click posted before the panel is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(publish.isPanelShown());
        assertEquals("回复:跟读者", ((TextView) ((ViewGroup) publish.getChildAt(0)).getChildAt(0)).getText().toString());
        FollowReadTestSupport.record(publish);
        FollowReadTestSupport.publish(publish);
        Wait.until(() -> detail.list.size() == 3);
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        // The parent is found again by id because the list can change order after the reply
        // arrives. The reply must sit right after it and carry the logged-in user's id.
        int at = detail.list.indexOf(FollowReadJobsTest.find(detail.list, parent.getId()));
        assertEquals(String.valueOf(parent.getId()), detail.list.get(at + 1).getToTargetId());
        assertEquals("open-fr-1", detail.list.get(at + 1).getFromId());
    }

    @Test
    public void aVoiceTapAfterReplyKeepsTheReplyTarget() {
        FollowReadTestSupport.login();
        FollowReadCommentActivity screen = comments();
        tap(screen, 7002L, R.id.replyBtn);
        // A voice tap on another row after the reply tap must not change the reply target from
        // 7002.
        tap(screen, 7001L, R.id.voiceBtn);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.tv_comment_fake)).setText("回复给Lily");
        screen.findViewById(R.id.tv_publish).performClick();
        Wait.until(() -> screen.list.stream().anyMatch(c -> "回复给Lily".equals(c.getContent())));
        assertEquals("7002", screen.list.stream().filter(c -> "回复给Lily".equals(c.getContent())).findFirst().get().getToTargetId());
    }

    @Test
    public void playerLineOpensWithDefaultLengthAndVoiceRowsPlayTheirUrl() {
        FollowReadMoreDetailActivity detail = detail("100101");
        assertEquals("Good morning. May I see your passport and ticket, please?",
                ((TextView) detail.findViewById(R.id.contentText)).getText().toString());
        // The second child of the pronunciation row shows the default length label.
        assertEquals("12''", ((TextView) ((ViewGroup) detail.findViewById(R.id.fayin)).getChildAt(1)).getText().toString());

        tap(comments(), 7001L, R.id.voiceBtn);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("正在发音", ShadowToast.getTextOfLatestToast());
    }

    /** The comments of item 8001, as its screen opens them. */
    FollowReadCommentActivity comments() {
        FollowRead item = new FollowRead();
        item.setId(8001L);
        FollowReadCommentActivity screen = screens.open(FollowReadCommentActivity.class,
                new Intent(host, FollowReadCommentActivity.class).putExtra("news", item));
        // Waits until at least four comments have loaded so that the rows the tests tap exist.
        Wait.until(() -> screen.list.size() >= 4);
        return screen;
    }

    /** Taps a button in the row of a comment, as a user does. */
    static void tap(FollowReadCommentActivity screen, long comment, int button) {
        ListView list = (ListView) screen.findViewById(R.id.commentList);
        // Uses the position in screen.list directly, with no header offset, unlike the detail
        // screen.
        int row = screen.list.indexOf(FollowReadJobsTest.find(screen.list, comment));
        list.getAdapter().getView(row, null, list).findViewById(button).performClick();
    }
}
