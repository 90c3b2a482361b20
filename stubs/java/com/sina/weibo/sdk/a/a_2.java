// Stand-in for the Weibo SDK's AuthInfo, shipped as com.sina.weibo.sdk.a.a (named a_2 here as the
// code imports it, since package com.sina.weibo.sdk.a.a takes the name) (Weibo SDK, not available).
package com.sina.weibo.sdk.a;

import android.content.Context;

public class a_2 {
    /**
     * Ignores its arguments; the SDK's AuthInfo keeps them.
     */
    public a_2(Context context, String appKey, String redirectUrl, String scope) {
    }
}
