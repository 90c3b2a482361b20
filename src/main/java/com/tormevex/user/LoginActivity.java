/*
 * Shows a login screen that offers phone-and-password login and WeChat, QQ and Weibo sign-in, and
 * closes itself once a user has appeared. The buttons start each flow. Results from QQ and Weibo
 * come back through onActivityResult or through the SDK callbacks, and end up in UserDataMan. A
 * Timer posts a "refresh" string on EventBus every second, and onEventMainThread runs check(). The
 * first time UserDataMan reports a user, check() calls loginToServer and fleshUserInfo and then
 * finishes the activity. onDestroy cancels the timer and unregisters from the bus.
 */
package com.tormevex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.sina.weibo.sdk.a.a.a;
import com.sina.weibo.sdk.a.a_2;
import com.sina.weibo.sdk.a.b;
import com.sina.weibo.sdk.net.g;
import com.tormevex.base.ETActivity;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LoginActivity extends ETActivity {

    private EditText mobileText, passwdText;
    private InputMethodManager imm;
    private View sendBtn;
    private Timer timer;
    /**
     * Starts true and is set false in check() before the server login begins, so later timer ticks
     * cannot start a second request.
     */
    private boolean isCheck = true;

    private UserInfo mInfo;
    IWXAPI api;
    Tencent mTencent;
    public static final String TAG = "thirdlogin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ruser_login);

        mTencent = Tencent.createInstance(UserConfig.QQ_APP_ID, this.getApplicationContext());

        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        api = WXAPIFactory.createWXAPI(this, UserConfig.WX_APP_ID, false);
        // The app id is registered here, before any click can reach LoginUtils.weixinLogin with
        // this api.
        api.registerApp(UserConfig.WX_APP_ID);
        findViewById(R.id.weixinBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginUtils.weixinLogin(api);
            }
        });

        findViewById(R.id.qqBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QQ sign-in starts only when the package com.tencent.mobileqq is installed;
                // otherwise only a toast is shown.
                if (PackageUtil.isInstalled(LoginActivity.this, "com.tencent.mobileqq")) {
                    doQQSSOLogin();
                    return;
                } else {
                    ToastUtils.show("请安装qq再登陆");
                }
            }
        });
        findViewById(R.id.weiboBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Weibo SSO is attempted only when isSinaSDKSupportSSO finds an installed client
                // with a major version of at least 3.
                boolean isSupport = isSinaSDKSupportSSO();
                if (isSupport) {
                    doWeiboSSOLogin();
                } else {
                    ToastUtils.show("请安装新浪微博客户端以后，再使用新浪微博登录");
                }

            }
        });
        findViewById(R.id.regBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserForwardHelper.toRegisterActivity(LoginActivity.this, "注册");
            }
        });
        findViewById(R.id.forgetBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserForwardHelper.toUpdatePwdActivity(LoginActivity.this, "修改密码");
            }
        });
        passwdText = (EditText) findViewById(R.id.passwdText);
        mobileText = (EditText) findViewById(R.id.mobileText);
        findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();

            }
        });
        findViewById(R.id.defaultBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDataMan.getUserDataMan().defaultToUser();
            }
        });

        // Handles QQ login results: a non-empty JSON response goes to initOpenidAndToken, while
        // errors and cancels are only logged.
        uiListener = new BaseUiListener() {
            @Override
            protected void doComplete(JSONObject values) {
                initOpenidAndToken(values);
            }

            @Override
            public void onError(UiError e) {
                Log.i(LoginActivity.TAG, "#onError " + e.errorMessage);
            }

            @Override
            public void onCancel() {
                Log.i(LoginActivity.TAG, "#onCancel 取消");
            }
        };
        // Registration comes before the timer starts, so the first "refresh" (posted with zero
        // delay) already has a subscriber.
        EventBus.getDefault().register(this);
        timer = new Timer();
        // post a refresh event every second so the login state gets checked
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post("refresh");
            }
        }, 0, 1000L);
        // This must run before any Weibo click, because doWeiboSSOLogin does nothing while
        // mSsoHandler is null.
        initLoginInfo();

        View otherLoginLabel = findViewById(R.id.otherLoginLabel);
        View otherLoginContainer = findViewById(R.id.otherLoginContainer);
        // When third-party login is disabled in UserConfig, both the label and the button
        // container are hidden.
        if (UserConfig.TATA_SUPPORT_THREE_LOGIN == false) {
            otherLoginLabel.setVisibility(View.GONE);
            otherLoginContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Both fields are trimmed, and if either is empty a toast is shown and no request is sent. On
     * completion the value is cast to String: "ok" (any case) shows success, and any other text is
     * shown as the message. This method never finishes the activity; closing is left to check()
     * once a user exists.
     */
    final void login() {
        String mobile = mobileText.getText().toString().trim();
        String passwd = passwdText.getText().toString().trim();
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(passwd)) {
            ToastUtils.show("用户名和 密码不能为空!");
            return;
        }
        // The keyboard is hidden before the request so that the toasts are visible.
        imm.hideSoftInputFromWindow(passwdText.getWindowToken(), 0);
        UserDataMan.getUserDataMan().loginToTata(mobile, passwd, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object key, String error) {
                ToastUtils.show("登录失败");
            }

            @Override
            public void onComplete(Object key, Object value) {
                String json = (String) value;
                if ("ok".equalsIgnoreCase(json)) {
                    ToastUtils.show("登录成功");
                } else {
                    ToastUtils.show(json);
                }
            }
        });

    }

    final void doWeiboSSOLogin() {
        if (mSsoHandler != null) {
            mSsoHandler.a(new AuthListener());
        }
    }

    /**
     * Uses the major version of the installed Weibo client. "5.3.0" splits to ["5","3","0"], and 5
     * >= 3 gives true. "2.9" gives false. A version without a dot such as "5" gives false because
     * the length is 1. A null version or a non-numeric first part, whose exception is caught, also
     * gives false.
     */
    final Boolean isSinaSDKSupportSSO() {
        String version = PackageUtil.getPkgVersionName(this, "com.sina.weibo");
        if (version != null) {
            try {
                String[] tmp = version.split("\\.");
                if (tmp.length > 1) {
                    int v = Integer.valueOf(tmp[0]);
                    if (v >= 3) {
                        return true;
                    }
                }
            } catch (Exception e) {

            }
        }

        return false;
    }

    class AuthListener implements com.sina.weibo.sdk.a.c {
        @Override
        public void onComplete(Bundle values) {
            final b accesTtoken = b.a(values);
            if (accesTtoken.a()) {
                UsersAPI api = new UsersAPI(LoginActivity.this, LoginConsts.WEIBO_APP_KEY, accesTtoken);
                // The id is final so the inner callback can pass it on as a string.
                final long id = Long.parseLong(accesTtoken.c());
                api.show(id, new g() {

                    @Override
                    public void onWeiboException(com.sina.weibo.sdk.e.c arg0) {
                    }

                    @Override
                    public void onComplete(String json) {
                        UserDataMan.getUserDataMan().weiboToUser(String.valueOf(id), json, UserConfig.product);
                    }
                });
            }
        }

        @Override
        public void onCancel() {
            System.out.println(55555);
        }

        @Override
        public void onWeiboException(com.sina.weibo.sdk.e.c arg0) {
            System.out.println(arg0);
        }

    }

    /**
     * weibo ssoHandler
     */
    private a_2 mAuthInfo;
    private a mSsoHandler;

    /**
     * Builds the Weibo auth info from the LoginConsts key, redirect URL and scope, and the handler
     * tied to this activity that doWeiboSSOLogin and onActivityResult use.
     */
    private void initLoginInfo() {
        mAuthInfo = new a_2(this, LoginConsts.WEIBO_APP_KEY, LoginConsts.WEIBO_REDIRECT_URL, LoginConsts.WEIBO_SCOPE);
        mSsoHandler = new a(this, mAuthInfo);
    }

    /*
     *
     * qqSSOlogin
     */
    final void doQQSSOLogin() {
        mTencent.login(this, UserConfig.QQ_SCOPE, uiListener);
    }

    /**
     * Drops a null response and an empty JSON object, so doComplete and finished run only for
     * non-empty data. Subclasses override doComplete; finished is a hook that is empty here.
     */
    class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            if (response == null) {
                return;
            }
            JSONObject jo = (JSONObject) response;
            if (jo != null && jo.length() == 0) {
                return;
            }
            doComplete((JSONObject) response);
            finished();
        }

        protected void doComplete(JSONObject values) {

        }

        protected void finished() {

        }

        @Override
        public void onError(UiError e) {
            finished();
        }

        @Override
        public void onCancel() {
            finished();
        }
    }

    ;

    private BaseUiListener uiListener;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Tencent SDK. handleResultData is called as well only for
        // request code 10100.
        Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
        if (requestCode == 10100) {
            Tencent.handleResultData(data, uiListener);
        }
        // The Weibo handler then gets the same result. Any exception it throws is caught, so it
        // does not leave onActivityResult.
        try {
            if (mSsoHandler != null) {
                mSsoHandler.a(requestCode, resultCode, data);
            }
        } catch (Exception e) {

        }

    }


    /**
     * Any String posted on the default bus, not only "refresh", triggers check().
     */
    public void onEventMainThread(String message) {
        check();
    }

    /**
     * Does nothing until UserDataMan has a user. A failure calls unLogin and finishes. On
     * completion the result is read as a Map: code 200 shows success, otherwise a non-empty msg is
     * shown, and the activity finishes either way. For example, {code:500, msg:"x"} shows "x" and
     * closes.
     */
    public void check() {
        if (this.isCheck) {
            if (UserDataMan.getUserDataMan().getUser() != null && isCheck) {
                isCheck = false;
                HttpModuleHandleListener listener = new HttpModuleHandleListener() {
                    @Override
                    public void onFail(Object key, String error) {
                        ToastUtils.show("登录失败");
                        UserDataMan.getUserDataMan().unLogin();
                        finish();
                    }

                    @Override
                    public void onComplete(Object key, Object json) {
                        Map<String, Object> map = (Map<String, Object>) json;
                        Integer code = (Integer) map.get("code");
                        String msg = (String) map.get("msg");
                        if (code != null && code == 200) {
                            ToastUtils.show("登录成功!");
                        } else if (!TextUtils.isEmpty(msg)) {
                            ToastUtils.show(msg);
                        }
                        finish();
                    }
                };
                UserDataMan.getUserDataMan().loginToServer(listener);
                // Called right after starting loginToServer, without waiting for its result.
                UserDataMan.getUserDataMan().fleshUserInfo();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further posts once the activity is gone.
        this.timer.cancel();
        EventBus.getDefault().unregister(this);
    }

    /**
     * getString throws if any of the three keys is missing; the exception is caught and printed,
     * and nothing is stored. Only when all three are non-empty are the token and openid set on
     * Tencent and the profile fetch started.
     */
    final void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
                updateUserQQInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when the Tencent session is valid. Because BaseUiListener filters empty responses,
     * qqToUser receives only a non-empty profile together with the openid.
     */
    private void updateUserQQInfo() {
        if (mTencent != null && mTencent.isSessionValid()) {
            mInfo = new UserInfo(this, mTencent.getQQToken());
            mInfo.getUserInfo(new BaseUiListener() {
                @Override
                protected void doComplete(JSONObject values) {
                    super.doComplete(values);
                    UserDataMan.getUserDataMan().qqToUser(mTencent.getOpenId(), values, UserConfig.product);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
