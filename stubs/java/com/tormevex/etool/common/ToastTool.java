// Stand-in for com.tormevex.etool.common.ToastTool of the in-house speech engine SDK (not
// available): shows the message as a short toast through the app's ToastUtils.
package com.tormevex.etool.common;

import com.tormevex.base.util.ToastUtils;

public class ToastTool {

    public static void show(String msg) {
        ToastUtils.show(msg);
    }
}
