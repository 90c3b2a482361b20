// Stand-in for com.tencent.connect.auth.QQToken (QQ Connect SDK, not available): the access
// token and openid of a QQ session.
package com.tencent.connect.auth;

public class QQToken {
    private String accessToken;
    private String openId;
    private long expireTimeInMs;

    public void setAccessToken(String accessToken, String expiresInSeconds) {
        this.accessToken = accessToken;
        this.expireTimeInMs = System.currentTimeMillis() + Long.parseLong(expiresInSeconds) * 1000L;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expireTimeInMs;
    }
}
