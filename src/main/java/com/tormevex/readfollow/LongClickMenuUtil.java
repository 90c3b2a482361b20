/*
 * Builds a two-entry list dialog for a long-pressed follow-read item. View opens its detail
 * screen. Delete asks for confirmation and only then hands the item to the caller's OnRemove,
 * which decides what removal means.
 */
package com.tormevex.readfollow;

import android.app.Activity;

import com.tormevex.base.view.SwDialog;
import com.tormevex.base.view.SwListDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu a long press on a follow-read item opens: view it, or remove it after a confirm.
 */
public class LongClickMenuUtil {

    public static void longClickFollowRead(final Activity activity, final FollowRead followRead, final OnRemove<FollowRead> onRemove) {
        List<String> items = new ArrayList<String>();
        items.add("查看");
        items.add("删除");
        SwListDialog dialog = new SwListDialog(activity, items);
        dialog.setItemListener(new SwListDialog.ItemListener() {
            @Override
            public void click(int position, String text) {
                if (position == 0) {
                    FollowReadMoreDetailActivity.open(followRead, activity);
                } else {
                    // Any entry other than the first is treated as delete, and nothing is removed
                    // unless OK is pressed in the confirm box.
                    SwDialog confirm = new SwDialog(activity, "删除", "确定删除这条跟读吗？");
                    confirm.setOkListener(new SwDialog.DialogListener() {
                        @Override
                        public void handle() {
                            onRemove.remove(followRead);
                        }
                    });
                    confirm.show();
                }
            }
        });
        dialog.show();
    }
}
