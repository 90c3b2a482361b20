/*
 * Checks the message list for a signed-in user and for no user. setUp starts StubServer, empties
 * the message table and builds a host activity, and the screens opened through UserTestSupport are
 * closed after each test. In the signed-in case, the unread count in MsgSQLDataMan is followed as
 * a row is opened and a message is deleted through its confirm dialog.
 */
package com.tormevex.msg;

import static com.tormevex.test.Wait.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.readfollow.FollowReadMoreDetailActivity;
import com.tormevex.stub.StubServer;
import com.tormevex.test.Wait;
import com.tormevex.user.R;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The message list of the signed-in user, with the stand-in message service. */
@RunWith(RobolectricTestRunner.class)
public class MsgJobsTest {

    Activity host;
    /**
     * Keeps the screens it opens, so tearDown can close them all.
     */
    final UserTestSupport screens = new UserTestSupport();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        UserTestSupport.freshMessageTable();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        screens.closeAll();
    }

    @Test
    public void messagesAreListedReadAndDeleted() {
        screens.signIn(host, "13800000001", "secret1");
        // Unread counts are kept per user, so the open id of the signed-in account is read right
        // after signIn.
        String openId = UserDataMan.getUserDataMan().getUser().getOpenId();
        MsgForwardHelper.toMsgListActivity(host);
        MsgListActivity screen = screens.open(MsgListActivity.class, next(host));
        final ListView list = (ListView) screen.findViewById(R.id.xListView);
        // the list asks for every source but listen: a followread and a radio message, and two to everyone
        Wait.until(() -> list.getAdapter().getCount() == 4);
        // Laying out the screen makes rows exist as list children, which getChildAt reads below.
        layout(screen);
        assertEquals(View.GONE, screen.findViewById(R.id.noListViewBtn).getVisibility());
        MsgSQLDataMan db = MsgSQLDataMan.getDbDataManager();
        // All four messages start unread.
        assertEquals(4, db.getUnReadedMsgNum(openId));

        // Finds the adapter index of the followread message, which must be among the four.
        int followRead = 0;
        while (!"followread".equals(((Msg) list.getAdapter().getItem(followRead)).getSource())) followRead++;
        View row = list.getChildAt(followRead);
        // The unread tip icon shows on that row. Clicking the row marks it read, which drops the
        // unread count from 4 to 3.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tipIcon).getVisibility());
        row.performClick();
        assertEquals(3, db.getUnReadedMsgNum(openId));
        // the message opens what it is about
        assertEquals(FollowReadMoreDetailActivity.class.getName(), next(screen).getComponent().getClassName());

        // Kept so the test can check, by update time, that this message is gone after deletion.
        Msg second = (Msg) list.getAdapter().getItem(1);
        list.getChildAt(1).performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("你确定要删除此消息吗?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper tasks so the deletion reaches the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            assertFalse(second.getUpdateTime().equals(((Msg) list.getAdapter().getItem(i)).getUpdateTime()));
        }
        // A second layout after the deletion binds the rows again to the shorter list.
        layout(screen);
    }

    @Test
    public void withoutLoginNothingIsKept() {
        MsgForwardHelper.toMsgListActivity(host);
        MsgListActivity screen = screens.open(MsgListActivity.class, next(host));
        assertEquals("当前列表没有内容", ((TextView) screen.findViewById(R.id.desc)).getText().toString());
        ListView list = (ListView) screen.findViewById(R.id.xListView);
        assertEquals(0, list.getAdapter().getCount());
        // With no user, nothing is written to the message table.
        assertEquals(0, MsgSQLDataMan.getDbDataManager().listMsg(0, 400).size());
    }

    /** Lays the list out twice, so rows go through the recycler. */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 2; i++) {
            // Uses fixed 480 by 800 bounds, so the list has room to lay out its rows.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            ((ListView) activity.findViewById(R.id.xListView)).invalidateViews();
        }
    }
}
