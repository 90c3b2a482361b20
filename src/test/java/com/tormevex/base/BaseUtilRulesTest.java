/*
 * Checks the rules of the shared helper classes directly on the application context, with no
 * screen built. It covers the version-code gate and the offline check with its toast. It also
 * covers the duration and date texts and the parsing of line times into player milliseconds.
 */
package com.tormevex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

/**
 * Rules of the base helpers that screens depend on: the self-update gate, the offline check, and
 * the time texts and line times the lists and players use.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseUtilRulesTest {

    @Test
    public void updateOnlyForANewerVersionCode() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The manifest's versionCode is 1.
        assertTrue(AndroidUtils.isUpdate(2, ctx));
        // An equal versionCode is not an update, so only a strictly higher code passes.
        assertFalse(AndroidUtils.isUpdate(1, ctx));
        assertFalse(AndroidUtils.isUpdate(0, ctx));
    }

    @Test
    public void checkNetworkTellsTheUserWhenOffline() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertTrue(AndroidUtils.checkNetwork(ctx));
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the connectivity check see no connection. checkNetwork
        // then returns false and also shows the offline toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(AndroidUtils.isNetworkConnected(ctx));
        assertFalse(AndroidUtils.checkNetwork(ctx));
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void durationsAndDates() {
        // Seconds become minutes and seconds, 125 giving 2 and 5. An hour appears only when
        // reached, so 3700 seconds is 1 hour, 1 minute and 40 seconds, with the hour not
        // zero-padded.
        assertEquals("02:05", TimeUtil.getTimestr(125));
        assertEquals("1:01:40", TimeUtil.getTimestr(3700));
        // getLeftTime takes milliseconds and always shows the hour with two digits: 3725000 ms is
        // 3725 s, which is 1 hour, 2 minutes and 5 seconds.
        assertEquals("01:02:05", TimeUtil.getLeftTime(3725000));

        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, 5, 23, 30, 0);
        long time = c.getTimeInMillis();
        assertEquals("2024-03-05", TimeUtil.getDate(time));
        assertEquals("03-05", TimeUtil.getDateMD(time));
        assertEquals("2024-03-05 23:30", TimeUtil.getDateStr(time));
        // A null date gives an empty text instead of an exception.
        assertEquals("", TimeUtil.getDateMD(null));

        c.set(2024, Calendar.MARCH, 5, 0, 10, 0);
        // 23:30 and 00:10 of the same calendar day count as one day. One hour past 23:30 crosses
        // midnight, so the second check is false, here through the overload that takes
        // milliseconds.
        assertTrue(TimeUtil.isTheDay(new Date(time), c.getTime()));
        assertFalse(TimeUtil.isTheDay(time + 3600000L, c.getTime()));
    }

    @Test
    public void lineTimesAreMillisecondsForThePlayer() {
        // The result goes straight to MediaPlayer.seekTo and is compared with getCurrentPosition.
        assertEquals(62500, TimeUtil.getHourSeconds("00:01:02.5"));
        // Three parts are hours, minutes and seconds, so this is 3723 seconds.
        assertEquals(3723000, TimeUtil.getHourSeconds("01:02:03"));
        // Two parts are minutes and seconds, so 1:15 is 75 seconds.
        assertEquals(75000, TimeUtil.getHourSeconds("1:15"));
        // Text that does not parse gives 0, which would seek to the start.
        assertEquals(0, TimeUtil.getHourSeconds("abc"));
    }
}
