// Stand-in for com.sina.weibo.sdk.e.c, the Weibo SDK's WeiboException under the name the SDK ships
// it with (Weibo SDK, not available).
package com.sina.weibo.sdk.e;

public class c extends RuntimeException {

    public c(String message) {
        super(message);
    }
}
