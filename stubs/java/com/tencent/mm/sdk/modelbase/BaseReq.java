// Stand-in for com.tencent.mm.sdk.modelbase.BaseReq (WeChat SDK, not available).
package com.tencent.mm.sdk.modelbase;

/**
 * Only transaction here; the WeChat SDK's BaseReq also declares abstract getType and checkArgs.
 */
public abstract class BaseReq {
    public String transaction;
}
