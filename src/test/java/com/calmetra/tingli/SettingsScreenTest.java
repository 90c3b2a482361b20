/*
 * Robolectric tests for two settings screens: the one opened by
 * ForwardHelper.toSettingListActivity, and com.tormevex.settings.SettingActivity. UserTestSupport
 * opens the screens and does the sign-in, and tearDown closes every screen it opened. Assertions
 * check stored prefs, toasts, dialog titles and the next started intents.
 */
package com.calmetra.tingli;

import static com.tormevex.user.UserTestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tormevex.base.ForwardHelper;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.stub.StubServer;
import com.tormevex.test.Wait;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen that ForwardHelper.toSettingListActivity opens, and its twin. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    Activity host;
    /**
     * Tracks the screens it opens, so that closeAll in tearDown can close every one of them.
     */
    final UserTestSupport screens = new UserTestSupport();

    @Before
    public void setUp() {
        StubServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        screens.closeAll();
    }

    SettingActivity openSettings() {
        ForwardHelper.toSettingListActivity(host);
        // The helper's intent is taken from host and opened through screens, so the screen is
        // closed after the test.
        return screens.open(SettingActivity.class, Wait.next(host));
    }

    @Test
    public void togglesAreKept() {
        SettingActivity settings = openSettings();
        ToggleButton net = (ToggleButton) settings.findViewById(R.id.togg1);
        ToggleButton playClose = (ToggleButton) settings.findViewById(R.id.togg2);
        ToggleButton background = (ToggleButton) settings.findViewById(R.id.togg3);
        ToggleButton push = (ToggleButton) settings.findViewById(R.id.togg4);
        // togg1 stores SETTING_2G as true on its click.
        net.performClick();
        assertTrue(SuperDataMan.getPref(SuperDataMan.SETTING_2G, false));
        // setChecked fires the listener just as a click does. Turning background on also checks
        // play-close and stores it; turning play-close off then unchecks background and stores
        // false for it.
        background.setChecked(true);
        assertTrue(playClose.isChecked());
        assertTrue(SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_CLOSE, false));
        playClose.performClick();
        assertFalse(background.isChecked());
        // The default passed is true, so getting false back proves a stored false.
        assertFalse(SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_BACKGROUND, true));
        push.performClick();
        assertFalse(SuperDataMan.getPref(SuperDataMan.SETTING_PUSH, true));
    }

    /** The update check runs on every resume; the stand-in offers version code 2, above the installed 1. */
    static AlertDialog waitUpdateDialog() {
        // Polls because the check runs asynchronously; the title must begin with the new-version
        // prefix.
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("发现新版本"));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void buttonsOfTheSettingsScreen() {
        SettingActivity settings = openSettings();
        AlertDialog update = waitUpdateDialog();
        assertEquals("发现新版本：多听英语 2", shadowOf(update).getTitle().toString());
        update.dismiss();
        // With no user signed in, the exit button is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.exitBtn).getVisibility());
        settings.findViewById(R.id.clearCacheBtn).performClick();
        assertEquals("已清除", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.toAdviceBtn).performClick();
        assertEquals("com.tormevex.listen.ListenFeedActivity",
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.toMarketBtn).performClick();
        // The market link is built from the app's own package name.
        assertEquals("market://details?id=" + settings.getPackageName(),
                shadowOf(settings).getNextStartedActivity().getDataString());
        ((View) findText((ViewGroup) settings.getWindow().getDecorView(), "关于").getParent()).performClick();
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("关于", shadowOf(about).getTitle().toString());
    }

    @Test
    public void logoutOnlyWhenSignedIn() {
        // Signs in first, so the exit button is visible.
        screens.signIn(host, "13800000001", "secret1");
        SettingActivity settings = openSettings();
        View exit = settings.findViewById(R.id.exitBtn);
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.performClick();
        // Logging out clears the user, shows a toast and finishes the screen.
        assertNull(UserDataMan.getUserDataMan().getUser());
        assertEquals("退出成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void theTwinScreen() {
        screens.signIn(host, "13800000001", "secret1");
        com.tormevex.settings.SettingActivity twin = screens.open(com.tormevex.settings.SettingActivity.class,
                new Intent(host, com.tormevex.settings.SettingActivity.class));
        final TextView label = (TextView) twin.findViewById(R.id.updateInfo);
        // This screen shows the update as label text, which arrives asynchronously; its update
        // button then opens the same dialog as the other screen.
        Wait.until(() -> "发现新版本2.0.0".equals(label.getText().toString()));
        twin.findViewById(R.id.updateAppBtn).performClick();
        assertEquals("发现新版本：多听英语 2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        twin.findViewById(R.id.feedbackBtn).performClick();
        assertEquals("com.tormevex.listen.ListenFeedActivity",
                shadowOf(twin).getNextStartedActivity().getComponent().getClassName());
        twin.findViewById(R.id.marketBtn).performClick();
        // For the market button only the intent action is checked.
        assertEquals(Intent.ACTION_VIEW, shadowOf(twin).getNextStartedActivity().getAction());
        twin.findViewById(R.id.clearCacheBtn).performClick();
        assertEquals("已清除", ShadowToast.getTextOfLatestToast());
        twin.findViewById(R.id.exitBtn).performClick();
        assertNull(UserDataMan.getUserDataMan().getUser());
        assertTrue(twin.isFinishing());
    }

}
