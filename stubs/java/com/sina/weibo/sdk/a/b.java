// Stand-in for com.sina.weibo.sdk.a.b, the Weibo SDK's Oauth2AccessToken under its shipped name
// (Weibo SDK, not available): a(Bundle)=parseAccessToken, a()=isSessionValid, c()=getUid.
package com.sina.weibo.sdk.a;

import android.os.Bundle;
import android.text.TextUtils;

public class b {
    private String uid;
    private String token;
    private long expiresTime;

    public static b a(Bundle values) {
        b accessToken = new b();
        if (values != null) {
            accessToken.uid = values.getString("uid");
            accessToken.token = values.getString("access_token");
            String expiresIn = values.getString("expires_in");
            if (!TextUtils.isEmpty(expiresIn)) {
                accessToken.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
            }
        }
        return accessToken;
    }

    public boolean a() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }

    public String c() {
        return uid;
    }
}
