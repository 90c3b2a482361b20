/*
 * Checks the family-apps list screen against the stub server. The screen is opened the way callers
 * open it, through the static launcher, whose intent then builds the activity. One test follows
 * the list from the network into the cache and back, then taps three rows. Those taps show the
 * three outcomes: starting the home screen, opening a web page, and confirming a download that
 * ends in an install intent.
 */
package com.tormevex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmetra.tingli.HomeActivity;
import com.tormevex.appupdate.AppUpdateTest;
import com.tormevex.base.WebActivity;
import com.tormevex.base.view.SwDialog;
import com.tormevex.stub.StubServer;
import com.tormevex.test.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The family-apps screen: the https list, its cache, and what a tap on each kind of app does. */
@RunWith(RobolectricTestRunner.class)
public class TataAppActivityTest {

    /**
     * The launcher only starts an intent on the host, so that intent is taken and built into a
     * real activity with setup, running its full create-to-resume lifecycle.
     */
    static TataAppActivity open(Activity host) {
        TataAppActivity.toTataAppActivity(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(TataAppActivity.class, intent).setup().get();
    }

    @Test
    public void listIsCachedAndATapLaunchesDownloadsOrOpensThePage() {
        StubServer.start();
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TataAppActivity apps = open(host);
        // The first open fills the list from the network, so the test waits until the stub's four
        // apps arrive.
        Wait.until(() -> apps.mAdapter.getCount() == 4);
        assertEquals("口语天天练", apps.mAdapter.getItem(1).getTitle());
        // Loading the list also writes it to the cache, which now holds the same four entries.
        assertEquals(4, TataAppDataMan.getDataMan().loadTataAppCache().size());
        // A second open is checked without waiting, so its four rows must come from the cache
        // already written rather than from a new request.
        assertEquals(4, open(host).mAdapter.getCount());

        ListView list = (ListView) apps.findViewById(R.id.xListView);
        // Row 0 starts the home screen of this app.
        list.performItemClick(null, 0, 0);
        assertEquals(HomeActivity.class.getName(), shadowOf(apps).getNextStartedActivity().getComponent().getClassName());

        // Row 2 is a web entry. Its url and title go into extras that the web screen reads for its
        // title text and the page it loads.
        list.performItemClick(null, 2, 0);
        Intent web = shadowOf(apps).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.example/apps/wordbook.html", web.getStringExtra("url"));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals(web.getStringExtra("title"), ((TextView) page.findViewById(R.id.titleText)).getText().toString());
        assertEquals("http://www.example/apps/wordbook.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // Row 1 is an app to download: it asks first with a dialog, and only the positive button
        // starts the download, which ends in an install intent titled after the app.
        list.performItemClick(null, 1, 0);
        SwDialog dialog = (SwDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(SwDialog.BUTTON_POSITIVE).performClick();
        AppUpdateTest.installed(apps, "口语天天练");
    }
}
