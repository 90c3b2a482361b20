/*
 * Resets the shared static player state before each test, starts StubServer, and sends every
 * AsyncTask through a counting executor, so a test can wait until all server requests have ended
 * and the main looper is idle. Subclasses use the helpers to open the tabbed player, run the
 * ListenService command that the code under test started, and drive WebView bridges, popups and
 * clicks. resetPlayer must run before any helper, because it creates the host activity, the
 * MediaPlayer and the media durations that playback needs. forgetPlayers settles pending requests
 * and then clears the screen singletons again.
 */
package com.tormevex.listen;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.stub.StubServer;
import com.tormevex.test.Wait;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Shared setup of the player tests: a fresh player state, the stand-in server and media info. */
public abstract class PlayerTestBase {

    Activity host;
    Application app;
    /**
     * Built by runService on the first started command and reused for every later command in the
     * same test.
     */
    ServiceController<ListenService> service;
    /** Server requests begun and not yet ended; the pool itself can't count one it is handing to a thread. */
    static final AtomicInteger requests = new AtomicInteger();

    @Before
    public void resetPlayer() throws Exception {
        StubServer.start();
        // The count rises before the task is queued, so settle sees it at once. The finally block
        // lowers it even when the task throws.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            requests.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    requests.decrementAndGet();
                }
            });
        });
        // a bus of this test's main looper; screens of earlier tests stay registered on the old one
        Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        // With the static field set to null, the next EventBus default lookup builds a new
        // instance.
        bus.setAccessible(true);
        bus.set(null, null);
        app = RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test gets a new MediaPlayer and no current article or list, so nothing from an
        // earlier test's playback carries over.
        ListenMgr.mp = new MediaPlayer();
        ListenMgr.listenActicle = null;
        ListenMgr.listenActicles = null;
        ListenerPowerBrowser.instance = null;
        ListenerBrowserActivity.instance = null;
        ListenerBrowserTabActivity.instance = null;
        ListenerBrowserFragment.listenBrowserFragment = null;
        ListenDataMan.getListenDataMan().deleteCache();
        // The two static lists are reached by reflection and emptied in place, so the list objects
        // themselves stay the same.
        for (String name : new String[]{"favorListens", "downloadListens"}) {
            Field f = ListenDataMan.class.getDeclaredField(name);
            f.setAccessible(true);
            ((List) f.get(null)).clear();
        }
        // Every id is registered under both URL paths with a 30000 ms duration, because the shadow
        // player needs media info for a source before it can use it.
        for (String id : new String[]{"101", "102", "103", "1001", "1002", "1005"}) {
            media("http://static.example/listen/mp3/" + id + ".mp3", 30000);
            media("http://static.example/tingli/listen/" + id + ".mp3", 30000);
        }
    }

    /** The screens of a test are never destroyed here: forget them as their onDestroy would, so a later test's open starts afresh. */
    @After
    public void forgetPlayers() {
        // requests the screens began end here, so their answers start no playback in the next test
        settle();
        ListenerPowerBrowser.instance = null;
        ListenerBrowserActivity.instance = null;
        ListenerBrowserTabActivity.instance = null;
    }

    /** Lets the server requests that the screens began end and their answers be taken. */
    static void settle() {
        // Both conditions must hold at the same check. A finished request may have posted its
        // answer to the main looper, and a looper task may start another request.
        Wait.until(() -> requests.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Opens article 1001 in the tabbed player as the lists do, once its 原文 page is made. */
    ListenerBrowserTabActivity openTabs() {
        // This records the start of the tab activity on host, and Wait.next(host) below supplies
        // that intent to build the screen.
        ListenerBrowserTabForwardHelper._open(article(1001), host);
        ListenerBrowserTabActivity tabs = Robolectric.buildActivity(ListenerBrowserTabActivity.class, Wait.next(host)).setup().get();
        // Returns only after the fragment's static reference has been set.
        Wait.until(() -> ListenerBrowserFragment.listenBrowserFragment != null);
        return tabs;
    }

    static void media(String url, int duration) {
        // The duration is in milliseconds. The second MediaInfo argument is the preparation delay,
        // which is zero here.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    /**
     * For the six ids registered in resetPlayer, the mp3 path matches a registered source. The
     * menu id is always 1.
     */
    static ListenActicle article(long id) {
        ListenActicle la = new ListenActicle();
        la.setId(id);
        la.setMp3path("http://static.example/listen/mp3/" + id + ".mp3");
        la.setMenuId(1L);
        return la;
    }

    /** Runs the ListenService command the code started (as the system would) and lets the player prepare. */
    Intent runService() {
        final Intent[] found = new Intent[1];
        // The lambda cannot assign a local variable, so it stores the intent in a one-element
        // array. It polls until the code has started a service.
        Wait.until(() -> (found[0] = shadowOf(app).getNextStartedService()) != null);
        if (service == null) service = Robolectric.buildService(ListenService.class, found[0]).create();
        // Each call passes flags 0 and start id 1, whether the service was just created or reused.
        service.withIntent(found[0]).startCommand(0, 1);
        idle(10);
        return found[0];
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Object bridge(WebView webView) {
        // The assertion fails the test when no interface was added under the name readBrowserApi.
        Object api = shadowOf(webView).getJavascriptInterface("readBrowserApi");
        assertNotNull(api);
        return api;
    }

    /** Calls the page bridge as the page scripts do (the WebView runs no JavaScript here). */
    static Object call(Object api, String method, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        // Looks up the method that takes one String per argument. A method with a different count
        // or different parameter types raises NoSuchMethodException.
        java.lang.reflect.Method m = api.getClass().getDeclaredMethod(method, types);
        // Needed so that non-public bridge methods can be invoked.
        m.setAccessible(true);
        Object result = m.invoke(api, (Object[]) args);
        Wait.until(() -> true);
        return result;
    }

    static String lastUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    static PopupWindow popup() {
        // Returns the popup that the shadow application recorded most recently.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void click(View root, int id) {
        // If the id is not under root, findViewById returns null and the click throws
        // NullPointerException.
        root.findViewById(id).performClick();
        Wait.until(() -> true);
    }
}
