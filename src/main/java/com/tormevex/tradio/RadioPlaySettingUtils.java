/*
 * Keeps the radio play speed in the preferences as an index into a fixed table and turns that
 * index back into a rate. The dialog lists the labels in table order, so the clicked position is
 * the index that gets saved. The getter reads the index back and falls back to index 1, which is
 * 1.0, when the pref is missing or out of range.
 */
package com.tormevex.tradio;

import android.app.Activity;

import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.view.SwListDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The radio play speed: chosen from a list dialog and kept in the preferences, read by RadioMgr
 * each time a player is made.
 */
public class RadioPlaySettingUtils {

    /**
     * These two arrays run in parallel: dialog row i is saved as i and read back as
     * VELOCITY_VALUES[i], so both arrays must keep the same length and order.
     */
    static final String[] VELOCITY_LABELS = {"0.8倍速", "1.0倍速", "1.2倍速", "1.5倍速"};
    static final float[] VELOCITY_VALUES = {0.8f, 1.0f, 1.2f, 1.5f};

    public static float getRadioPlayVelocityValue() {
        int index = SuperDataMan.getPref("radio_play_velocity", 1);
        // A stored index of 7, or of -1, both become 1 and give 1.0f.
        if (index < 0 || index >= VELOCITY_VALUES.length) {
            index = 1;
        }
        return VELOCITY_VALUES[index];
    }

    /**
     * The choice is saved before the listener hears of it, so the listener reads the new speed.
     */
    public static void showRadioPlayVelocitySettingDialog(Activity activity, final SwListDialog.ItemListener listener) {
        List<String> items = new ArrayList<String>();
        for (String label : VELOCITY_LABELS) {
            items.add(label);
        }
        SwListDialog dialog = new SwListDialog(activity, items);
        dialog.setTitle("播放速度");
        dialog.setItemListener(new SwListDialog.ItemListener() {
            @Override
            public void click(int position, String text) {
                SuperDataMan.savePref("radio_play_velocity", position);
                if (listener != null) {
                    listener.click(position, text);
                }
            }
        });
        dialog.show();
    }
}
