/*
 * Shared fixtures for the listen download and favourite tests: fixed seed articles, a reset of
 * every store those tests write, a faked network state, and helpers to open the screen an activity
 * started, long-press a row and confirm the latest dialog. All the state it clears outlives a
 * single test, which is why each setUp calls reset before anything else.
 */
package com.tormevex.listen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;

import com.tormevex.base.ETApplication;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.stub.DownloadRoutes;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;
import java.util.List;

/** Articles of the seed's first menu, a clean favourites/downloads state and the network kinds. */
final class DownloadTestSupport {
    private DownloadTestSupport() {
    }

    /**
     * Ids are 101+i and each mp3 path ends in that id, so index 2 gives id 103 and a path ending
     * in 103.mp3.
     */
    static ListenActicle[] articles() {
        String[] titles = {"四级真题 2024年6月 Section A", "四级真题 2024年6月 Section B", "四级真题 2023年12月 Section A"};
        ListenActicle[] out = new ListenActicle[3];
        for (int i = 0; i < 3; i++) {
            out[i] = new ListenActicle();
            out[i].setId(101L + i);
            out[i].setMenuId(1L);
            out[i].setMenuName("四级真题听力");
            out[i].setTitle(titles[i]);
            out[i].setMp3path("http://static.example/listen/mp3/" + (101 + i) + ".mp3");
        }
        return out;
    }

    /** No favourites, downloads, files or synced ids left from an earlier test. */
    static void reset(ListenActicle... arts) {
        ListenDataMan dataMan = ListenDataMan.getListenDataMan();
        for (ListenActicle a : arts) {
            // Favourites are removed one by one by id, while downloads and files are removed all
            // at once.
            dataMan.removeFavor(String.valueOf(a.getId()));
        }
        dataMan.removeAllDownloadListen();
        FileDownload.removeLisstenFiles();
        // Clearing the route records keeps kept() counts from carrying over between tests.
        DownloadRoutes.kept.clear();
        // Removing SETTING_2G puts the mobile-data switch back to off.
        SuperDataMan.removePref(SuperDataMan.SETTING_2G);
    }

    static List<String> kept(String type) {
        // A type that no route has recorded yields an empty list, so size checks start at zero.
        return DownloadRoutes.kept.getOrDefault(type, Collections.<String>emptyList());
    }

    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) ETApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means no active network; any other value is installed as a connected
        // network of that type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Fails unless the last started intent targets the given screen, then builds that screen
     * through setup.
     */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void longPress(ListView list, int position) {
        // Calls the listener directly with a null view and the position as id, so it only suits
        // listeners that use the position.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, so its effects are visible when
        // confirm returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
