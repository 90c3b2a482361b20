/*
 * A list dialog sets or cancels a one-shot close task on the main Handler. A chosen time is also
 * saved through SystemSettingDataMan so it can be shown as a countdown. When the task fires it
 * clears the saved time, stops radio and listening through GlobalHelper, and shows a toast.
 */
package com.tormevex.ebase.basic;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.SwListDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The sleep timer: a choice of minutes after which the radio and the listening audio stop.
 */
public class TimerSettingUtils {

    /**
     * Parallel to TIMER_MINUTES: the item clicked at index i means TIMER_MINUTES[i] minutes.
     */
    static final String[] TIMER_LABELS = {"不开启", "10分钟后", "20分钟后", "30分钟后", "60分钟后", "90分钟后"};
    static final int[] TIMER_MINUTES = {0, 10, 20, 30, 60, 90};

    /**
     * Bound to the main looper, so closeTask runs on the UI thread whatever thread set it.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static final Runnable closeTask = new Runnable() {
        @Override
        public void run() {
            // Resetting to 0 makes getSettingCloseTime return null once the timer has fired.
            SystemSettingDataMan.getDataMan().saveSettingCloseTime(0);
            GlobalHelper.stopRadio();
            GlobalHelper.stopListen();
            ToastUtils.show("定时关闭时间已到，已停止播放");
        }
    };

    /**
     * A new choice replaces the timer set before; "不开启" only cancels it.
     */
    public static void showTimerSettingDialog(Activity activity) {
        List<String> items = new ArrayList<String>();
        for (String label : TIMER_LABELS) {
            items.add(label);
        }
        SwListDialog dialog = new SwListDialog(activity, items);
        dialog.setTitle("定时关闭");
        dialog.setItemListener(new SwListDialog.ItemListener() {
            @Override
            public void click(int position, String text) {
                // Removing first keeps at most one close task pending, whichever item is picked.
                handler.removeCallbacks(closeTask);
                int minutes = TIMER_MINUTES[position];
                if (minutes == 0) {
                    SystemSettingDataMan.getDataMan().saveSettingCloseTime(0);
                    ToastUtils.show("已取消定时关闭");
                } else {
                    // The final long factor makes the product long; for example 30 × 60 × 1000
                    // gives 1,800,000 ms.
                    long delay = minutes * 60 * 1000L;
                    // The absolute end time is saved so the settings screen can count down to it.
                    SystemSettingDataMan.getDataMan().saveSettingCloseTime(System.currentTimeMillis() + delay);
                    handler.postDelayed(closeTask, delay);
                    ToastUtils.show(text + "停止播放");
                }
            }
        });
        dialog.show();
    }
}
