/*
 * Holds a ListView helper that moves the list to a row after the view's pending work.
 */
package com.tormevex.base.util;

import android.widget.ListView;

/**
 * List view helpers.
 */
public class AppUtils {

    /**
     * Scrolls the list so the row at position is at the top, once the list has laid out.
     */
    public static void scrollListView(final ListView listView, final int position) {
        if (listView == null) {
            return;
        }
        // post queues the selection on the UI thread behind pending layout, so it runs after the
        // rows have been laid out.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(position);
            }
        });
    }
}
