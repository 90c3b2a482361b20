// Stand-in for com.tencent.mm.sdk.modelmsg.SendAuth (WeChat SDK, not available): the sign-in
// request sent through IWXAPI.sendReq.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * No Resp class here, unlike the WeChat SDK's SendAuth.
 */
public class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }
}
