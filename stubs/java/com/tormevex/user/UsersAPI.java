// Stand-in for the Weibo SDK's UsersAPI (users/show of the Weibo open API; Weibo SDK, not
// available): the Weibo API can't be reached here, so show reports an error to its listener.
package com.tormevex.user;

import android.content.Context;

import com.sina.weibo.sdk.a.b;
import com.sina.weibo.sdk.net.g;

public class UsersAPI {

    public UsersAPI(Context context, String appKey, b accessToken) {
    }

    /**
     * Answers the listener before returning, on the caller's thread, whatever the uid; Weibo's
     * UsersAPI answers later, after an asynchronous request.
     */
    public void show(long uid, g listener) {
        listener.onWeiboException(new com.sina.weibo.sdk.e.c("微博用户信息不可用"));
    }
}
