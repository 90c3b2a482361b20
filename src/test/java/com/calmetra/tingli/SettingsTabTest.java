/*
 * Checks the home screen's last tab, labelled 我的, against the stub server and a fresh message
 * table. Each test opens that tab through openTab, clicks its buttons and reads the intent each
 * click starts through assertOpens. The login test also covers the round trip from the login
 * screen back to home, then the settings screen's logout and back again. All screens opened
 * through the shared helper are closed after every test.
 */
package com.calmetra.tingli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.stub.StubServer;
import com.tormevex.test.Wait;
import com.tormevex.user.LoginActivity;
import com.tormevex.user.UserEditActivity;
import com.tormevex.user.UserTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Issues 13 and 17: the 我的 tab of the home screen: each button opens its screen, and the unread badge. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    /**
     * Opens, signs in, resumes and finally closes the screens of a test, so one instance per test
     * keeps their lifecycles together.
     */
    final UserTestSupport screens = new UserTestSupport();

    @Before
    public void setUp() throws Exception {
        // The server is started before each test so that every request the tab makes, including
        // the message count, gets a stub answer.
        StubServer.start();
        // Starts from an empty message table so the badge count depends only on what a test does.
        UserTestSupport.freshMessageTable();
    }

    @After
    public void tearDown() {
        screens.closeAll();
    }

    /** The home screen with its last tab, 我的, chosen. */
    View openTab(HomeActivity[] home) {
        // The array is an out-parameter, because the method returns the tab's view and the caller
        // also needs the activity to read the intents it starts.
        home[0] = screens.open(HomeActivity.class, new Intent());
        LinearLayout tabs = (LinearLayout) home[0].findViewById(R.id.home_tabs);
        // The last child is the settings tab, and the same index picks its fragment from the pages
        // array, so tab order and page order must stay parallel.
        TextView tab = (TextView) tabs.getChildAt(tabs.getChildCount() - 1);
        assertEquals("我的", tab.getText().toString());
        tab.performClick();
        final SettingsFragment page = (SettingsFragment) home[0].pages[tabs.getChildCount() - 1];
        // The fragment's view is created after the click is handled, so reading getView straight
        // away could give null.
        Wait.until(() -> page.getView() != null);
        return page.getView();
    }

    @Test
    public void eachButtonOpensItsScreen() {
        HomeActivity[] home = new HomeActivity[1];
        View tab = openTab(home);
        Activity activity = home[0];
        // With no one signed in the unread badge is hidden from the start.
        assertEquals(View.GONE, tab.findViewById(R.id.msgNum).getVisibility());

        assertOpens(activity, tab, R.id.marketBtn, "com.tormevex.msg.MsgListActivity");
        assertOpens(activity, tab, R.id.settingItemBtn, "com.calmetra.tingli.SettingActivity");
        assertOpens(activity, tab, R.id.favorBtn, "com.tormevex.listen.ListenFavorListActivity");
        assertOpens(activity, tab, R.id.favorMenuBtn, "com.tormevex.listen.MyTataMenuFavorActivity");
        assertOpens(activity, tab, R.id.downloadBtn, "com.tormevex.listen.ListenDownloadListActivity");
        assertOpens(activity, tab, R.id.wordbookBtn, "com.tormevex.rwordbook.WordBookTabActivity");
        // The feedback screen is handed a serialized article extra whose title names the page, and
        // that extra is the only payload checked here.
        Intent feedback = assertOpens(activity, tab, R.id.feedBtn, "com.tormevex.listen.ListenFeedActivity");
        assertEquals("意见反馈", ((ListenActicle) feedback.getSerializableExtra("listen")).getTitle());

        tab.findViewById(R.id.goodBtn).performClick();
        // The rate button starts an ACTION_VIEW on a market URI built from the package name, not a
        // screen of this app, so assertOpens cannot check it.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());

        tab.findViewById(R.id.timerBtn).performClick();
        // The timer button opens a dialog rather than a screen, so the test reads the latest
        // dialog instead of a started intent.
        Dialog timer = ShadowDialog.getLatestDialog();
        assertNotNull(timer);
        assertEquals("定时关闭", shadowOf(timer).getTitle().toString());
    }

    /** Issues 17 and 22: the login row signs in; back on the tab it shows the user, the badge and the profile, and after logout neither. */
    @Test
    public void loginRowSignsInThenOpensTheProfile() {
        HomeActivity[] home = new HomeActivity[1];
        View tab = openTab(home);
        final TextView label = (TextView) tab.findViewById(R.id.loginText);
        assertEquals("登录", label.getText().toString());
        // Before sign-in the login row starts the login screen, and its intent is reused so the
        // login activity is opened exactly as the tab asked.
        Intent login = assertOpens(home[0], tab, R.id.loginBtn, LoginActivity.class.getName());
        screens.signIn(screens.open(LoginActivity.class, login), "13800000001", "secret1");

        // Label and badge are checked only after home is resumed, as on returning to it from the
        // login screen.
        screens.resume(home[0]);
        assertEquals("小明", label.getText().toString());
        // the tab asks for the listen messages: two to this user and one to everyone
        final TextView badge = (TextView) tab.findViewById(R.id.msgNum);
        // The badge fills in after a network answer, so the test waits until it is visible and
        // shows 3, the two messages to this user plus the one to everyone.
        Wait.until(() -> badge.getVisibility() == View.VISIBLE && "3".equals(badge.getText().toString()));
        // Once signed in, the same row opens the profile editor instead of the login screen.
        assertOpens(home[0], tab, R.id.loginBtn, UserEditActivity.class.getName());

        // 设置 → 退出登录: back on the tab the last user's badge is gone
        Intent settings = assertOpens(home[0], tab, R.id.settingItemBtn, SettingActivity.class.getName());
        // The logout button lives on the settings screen, so that screen is built from the tab's
        // intent and its button clicked there.
        screens.open(SettingActivity.class, settings).findViewById(R.id.exitBtn).performClick();
        screens.resume(home[0]);
        assertEquals("登录", label.getText().toString());
        assertEquals(View.GONE, badge.getVisibility());
    }

    /**
     * Clicks one button and takes the next started intent, which also removes it from the queue,
     * so every check must follow its own click. The intent is returned so callers can inspect
     * extras.
     */
    static Intent assertOpens(Activity activity, View tab, int button, String screen) {
        tab.findViewById(button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen, intent.getComponent().getClassName());
        return intent;
    }
}
