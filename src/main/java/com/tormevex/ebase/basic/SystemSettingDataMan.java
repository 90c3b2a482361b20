/*
 * Singleton that stores the sleep timer's end time as an absolute millisecond value in
 * preferences. It turns that value back into a countdown text each time getSettingCloseTime is
 * called.
 */
package com.tormevex.ebase.basic;

import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.TimeUtil;

/**
 * System settings kept in the preferences: the time at which the sleep timer stops playback.
 */
public class SystemSettingDataMan extends SuperDataMan {

    private static SystemSettingDataMan dataMan;

    private SystemSettingDataMan() {
    }

    public static synchronized SystemSettingDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new SystemSettingDataMan();
        }
        return dataMan;
    }

    /**
     * The wall-clock time (ms) at which playback stops; 0 turns the timer off.
     */
    public void saveSettingCloseTime(long closeTime) {
        savePref("setting_close_time", closeTime);
    }

    /**
     * The time left before playback stops, as "hh:mm:ss后关闭", or null when no timer is set or its
     * time has passed.
     */
    public String getSettingCloseTime() {
        long closeTime = getPref("setting_close_time", 0L);
        // 0 is the "off" value written by saveSettingCloseTime(0) and by the timer's close task.
        if (closeTime <= 0) {
            return null;
        }
        // The remaining time is taken from the wall clock, so it shrinks on each call.
        long left = closeTime - System.currentTimeMillis();
        if (left <= 0) {
            return null;
        }
        // The longest choice is 90 minutes, that is 5,400,000 ms, which fits in an int.
        return TimeUtil.getLeftTime((int) left) + "后关闭";
    }
}
