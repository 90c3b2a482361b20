// Stand-in for com.sina.weibo.sdk.net.g, the Weibo SDK's RequestListener under its shipped name
// (Weibo SDK, not available).
package com.sina.weibo.sdk.net;

public interface g {
    void onComplete(String response);

    void onWeiboException(com.sina.weibo.sdk.e.c e);
}
