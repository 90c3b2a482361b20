// Stand-in for com.sina.weibo.sdk.a.c, the Weibo SDK's WeiboAuthListener under its shipped name
// (Weibo SDK, not available).
package com.sina.weibo.sdk.a;

import android.os.Bundle;

public interface c {
    void onComplete(Bundle values);

    void onCancel();

    void onWeiboException(com.sina.weibo.sdk.e.c e);
}
