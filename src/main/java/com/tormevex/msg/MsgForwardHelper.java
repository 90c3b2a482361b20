/*
 * Opens the message list screen with the shared open animation and supplies the exit animation for
 * a closing activity.
 */
package com.tormevex.msg;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.user.R;

public class MsgForwardHelper {

    public static void toMsgListActivity(Activity context) {
        Intent it = new Intent(context, MsgListActivity.class);
        context.startActivity(it);
        context.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    public static void finish(Activity context) {
        // Android applies this only right after finish(); this method does not call finish itself.
        context.overridePendingTransition(0, R.anim.base_open_out_anim);
    }

}
