// Stand-in for com.tencent.connect.UserInfo (QQ Connect SDK, not available): the QQ profile API
// can't be reached here, so getUserInfo reports an error to its listener.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "QQ用户信息不可用", null));
    }
}
