// Stand-in for com.sina.weibo.sdk.a.a.a, the Weibo SDK's SsoHandler under its shipped name (Weibo
// SDK, not available): a(listener)=authorize, a(int,int,Intent)=authorizeCallBack. Weibo sign-in
// is not available here, so authorize reports an error to its listener.
package com.sina.weibo.sdk.a.a;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.a.a_2;
import com.sina.weibo.sdk.a.c;

public class a {

    /**
     * Ignores both arguments; the Weibo SDK's SsoHandler keeps them for authorizing.
     */
    public a(Activity activity, a_2 authInfo) {
    }

    public void a(c listener) {
        listener.onWeiboException(new com.sina.weibo.sdk.e.c("微博登录不可用"));
    }

    /** No Weibo authorize activity is ever started, so there is no result to take. */
    public void a(int requestCode, int resultCode, Intent data) {
    }
}
