/*
 * Starts a WeChat authorisation request and returns at once; it gives up with a toast when the
 * WeChat app is absent or when sendReq reports that the request was not sent.
 */
package com.tormevex.user;

import com.tormevex.base.util.ToastUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * WeChat sign-in: asks the WeChat app for an authorisation; its reply comes back to the WeChat
 * entry screen, which hands the profile to UserDataMan.weixinToUser.
 */
public class LoginUtils {

    public static void weixinLogin(IWXAPI api) {
        if (!api.isWXAppInstalled()) {
            ToastUtils.show("请安装微信再登录");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        if (!api.sendReq(req)) {
            ToastUtils.show("微信登录不可用");
        }
    }
}
