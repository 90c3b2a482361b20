// Stand-in for com.tencent.mm.sdk.openapi.IWXAPI (WeChat SDK, not available).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Three methods only; the WeChat SDK's IWXAPI declares more, such as handleIntent.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);
}
