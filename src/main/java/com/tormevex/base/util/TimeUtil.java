/*
 * Turns millisecond times into day, month-day and minute texts, and second counts and millisecond
 * spans into clock texts. It also turns page time stamps into millisecond player positions and
 * tests whether two instants share a calendar day. The methods are independent and keep no state;
 * formatting uses English digits and the device's default time zone.
 */
package com.tormevex.base.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and duration texts shown in lists and players, and the parsing of the time stamps that
 * article pages send for each line.
 */
public class TimeUtil {

    /**
     * Day of a time in ms as "yyyy-MM-dd"; also the key that daily statistics are grouped by.
     */
    public static String getDate(long time) {
        // A new formatter per call means callers on different threads never share a formatter
        // instance.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(time));
    }

    /**
     * Month and day of a time in ms, "MM-dd"; empty for a missing time.
     */
    public static String getDateMD(Long time) {
        if (time == null) {
            return "";
        }
        return new SimpleDateFormat("MM-dd", Locale.ENGLISH).format(new Date(time));
    }

    /**
     * Date and minute of a time in ms, "yyyy-MM-dd HH:mm"; empty for a missing time.
     */
    public static String getDateStr(Long time) {
        if (time == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date(time));
    }

    /**
     * An audio length in seconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String getTimestr(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // E.g. 3725 s gives hour 1, min 2, sec 5, so "1:02:05"; 125 s gives "02:05".
        int hour = seconds / 3600;
        int min = (seconds % 3600) / 60;
        int sec = seconds % 60;
        if (hour > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hour, min, sec);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", min, sec);
    }

    /**
     * A span of time in ms as "hh:mm:ss".
     */
    public static String getLeftTime(int millis) {
        if (millis < 0) {
            millis = 0;
        }
        // Sub-second ms are dropped and hours are not wrapped at 24; e.g. 3723999 ms gives
        // "01:02:03".
        int seconds = millis / 1000;
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /**
     * Parses a page time stamp "hh:mm:ss", "mm:ss" or "ss", each part may carry a fraction
     * ("00:01:02.50"), into the player position it names. The result is in milliseconds, the
     * unit of MediaPlayer.seekTo and getCurrentPosition that callers pass it to and compare it
     * with. Text that is not a time gives 0.
     */
    public static int getHourSeconds(String time) {
        if (time == null) {
            return 0;
        }
        // Each part shifts the total left by one base-60 place: "01:02.5" gives 1*60 + 2.5 = 62.5
        // s, then 62500 ms.
        String[] parts = time.trim().split(":");
        double seconds = 0;
        try {
            for (String part : parts) {
                seconds = seconds * 60 + Double.parseDouble(part.trim());
            }
        } catch (NumberFormatException e) {
            // A blank or non-numeric part, as in "" or "1::2", sends the whole stamp to 0.
            return 0;
        }
        return (int) Math.round(seconds * 1000);
    }

    /**
     * Whether two dates fall on the same calendar day.
     */
    public static boolean isTheDay(Date date, Date day) {
        // Year plus day-of-year identifies a calendar day in the default time zone.
        Calendar a = Calendar.getInstance();
        a.setTime(date);
        Calendar b = Calendar.getInstance();
        b.setTime(day);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Same test with the first instant given in ms.
     */
    public static boolean isTheDay(long time, Date day) {
        return isTheDay(new Date(time), day);
    }
}
