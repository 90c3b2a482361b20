/*
 * Shared by the translate and word book tests. setUp gives each test a fresh start: it nulls the
 * singletons that TranslateDataMan, WordBookSQLDataMan and WordMenuDataMan keep in static fields,
 * so each is rebuilt for the new application. It also makes every media source playable and
 * records each player created, so played can check which urls the app opened. openTab and
 * untilLater wait for asynchronous work, including delayed main-thread tasks.
 */
package com.tormevex.rtranslate;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.calmetra.tingli.HomeActivity;

import com.tormevex.rwordbook.WordBookSQLDataMan;
import com.tormevex.rwordbook.WordMenuDataMan;
import com.tormevex.stub.StubServer;
import com.tormevex.test.Wait;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the translate and word book tests: a fresh start for the data managers that keep state
 * in static fields (each test has a new application and database), media the shadow player accepts,
 * and the data sources the app played.
 */
public class TranslateTestSupport {
    /**
     * Filled by the create listener set in setUp and emptied at the start of each test.
     */
    public static final List<ShadowMediaPlayer> players = new ArrayList<>();

    public static void setUp() {
        StubServer.start();
        clear(TranslateDataMan.class, "dataMan");
        clear(WordBookSQLDataMan.class, "dbDataManager");
        clear(WordMenuDataMan.class, "dataMan");
        try {
            // wordStats is a static list that is emptied in place rather than nulled.
            Field stats = WordMenuDataMan.class.getDeclaredField("wordStats");
            stats.setAccessible(true);
            ((List<?>) stats.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        players.clear();
        // Reports every source as 1000 ms long with no preparation delay, so any url can be
        // prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    static void clear(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The 翻译 tab of the home screen, once it shows its first-use row. */
    public static TranslateFragment openTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(com.calmetra.tingli.R.id.home_pager)).setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        // Read from the fragment's static field, then awaited until the first-use row is present.
        TranslateFragment tab = TranslateFragment.translateFragment;
        Wait.until(() -> tab.list.size() == 1);
        return tab;
    }

    /** True once some player was given this url. */
    public static boolean played(String url) {
        // Iterates a copy, since playback started on another thread can add players meanwhile.
        for (ShadowMediaPlayer p : new ArrayList<>(players)) {
            if (DataSource.toDataSource(url).equals(p.getDataSource())) return true;
        }
        return false;
    }

    /** Wait.until that also lets delayed main-thread tasks (postDelayed) come due. */
    public static void untilLater(BooleanSupplier condition) {
        Wait.until(() -> {
            // Each poll advances the main looper by 200 ms, so tasks posted with a delay come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }
}
