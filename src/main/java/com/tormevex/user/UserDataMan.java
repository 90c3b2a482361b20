/*
 * Keeps the signed-in user as one Gson-serialized User stored under a single preference key, and
 * builds that record from a device identifier, from login-provider profile JSON, or from the app's
 * own account server. The weibo, weixin, qq and tata builders save the record, then call
 * updateToken to send the stored device token and fleshUserInfo to push openId, login type and
 * nickname into StatGraph and UserConfig. The account calls (register, password change, code
 * sending, mobile login, profile edit) first check connectivity, then post form pairs through the
 * inherited handle with a converter that turns the JSON reply into "ok" or a message for the
 * listener. getUser re-parses the preference on every call, so saveUser and unLogin take effect on
 * the next read.
 */
package com.tormevex.user;

import android.text.TextUtils;
import android.util.Log;

import com.tormevex.base.ETApplication;
import com.tormevex.base.ETMan;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.ClientMetadata;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.Md5Util;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.stat.graph.StatGraph;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide manager; all state lives in preferences through the inherited savePref/getPref, so
 * the instance itself holds no user fields.
 */
public class UserDataMan extends SuperDataMan {
    /**
     * Every read and write of the user record goes through this key; changing it makes getUser
     * return null for records saved under the old key.
     */
    public static final String USER_LOGIN_KEY = "login_user_v2";

    private static UserDataMan userDataMan;

    private UserDataMan() {

    }

    /**
     * Lazy singleton; synchronized so two threads making the first call cannot create two
     * instances.
     */
    public synchronized static UserDataMan getUserDataMan() {
        if (userDataMan == null) userDataMan = new UserDataMan();
        return userDataMan;
    }

    /**
     * Reads the stored record, sets its userId and writes it back; a record must already be saved,
     * since getUser returns null when none is stored. fleshUserInfo is not called here because
     * userId is not one of the fields it publishes.
     */
    public void bindUser(long userId) {
        User user = getUserDataMan().getUser();
        user.setUserId(userId);

        savePref(USER_LOGIN_KEY, ETMan.getMananger().getGson().toJson(user));
    }

    /**
     * Builds a placeholder record keyed to the device: with an empty IMEI the openId becomes
     * "auid:" plus the auid, otherwise "imei:" plus the IMEI. No login type is set, and neither
     * updateToken nor fleshUserInfo runs, so UserConfig keeps its previous values until something
     * calls fleshUserInfo.
     */
    public void defaultToUser() {
        try {
            ClientMetadata clientMetadata = ClientMetadata.getInstance(ETApplication.getInstance());
            String imei = clientMetadata.getImei();
            String openId = "";
            if (TextUtils.isEmpty(imei)) {
                openId = "auid:" + clientMetadata.getAuid();
            } else {
                openId = "imei:" + imei;
            }
            User user = new User();
            user.setOpenId(openId);
            user.setNickname("匿名");
            user.setSex(0);
            user.setCity("");
            user.setProvince("");
            user.setCountry("");
            user.setHeadImgUrl("http://static.example/dhead.png");
            user.setUnionid("");

            savePref(USER_LOGIN_KEY, ETMan.getMananger().getGson().toJson(user));
        } catch (Exception ex) {

        }
    }

    /**
     * Every field is read with getString, which throws JSONException for a missing key; savePref
     * comes after all the reads, so a partial profile never overwrites the stored record.
     */
    public void weiboToUser(String openId, String json, String product) {
        try {
            Log.i("login", "微博资料是==" + json);
            JSONObject o = new JSONObject(json);
            String nickName = o.getString("screen_name");
            String city = o.getString("city");
            String province = o.getString("province");
            String country = o.getString("location");
            String headImgUrl = o.getString("profile_image_url");
            // The gender text goes through getSexFromString, so an unrecognised value is stored as
            // -1.
            int sex = getSexFromString(o.getString("gender"));

            User user = new User();
            user.setOpenId(openId);
            user.setNickname(nickName);
            user.setSex(sex);
            user.setCity(city);
            user.setProvince(province);
            // The provider's "location" field is kept in country behind a fixed prefix rather than
            // as a bare country name.
            user.setCountry("sina location:" + country);
            user.setHeadImgUrl(headImgUrl);
            user.setUnionid("unknown");
            user.setLoginType("weibo");
            user.setProduct(product);

            savePref(USER_LOGIN_KEY, ETMan.getMananger().getGson().toJson(user));
            // Runs only after savePref, so fleshUserInfo reads the record just written.
            getUserDataMan().updateToken();
            fleshUserInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the exact strings "男" to 1 and "女" to 0; anything else gives -1, and a null argument
     * throws NullPointerException. Other builders use different mappings: qqToUser turns "0" into
     * 0 and any other value into 1, while weixinToUser stores the integer as received.
     */
    private int getSexFromString(String s) {
        if(s.equals("男")){
            return 1;
        }else if(s.equals("女")){
            return 0;
        }else{
            return -1;
        }
    }

    /**
     * Unlike the other provider builders, the openId comes from the JSON itself ("openid") along
     * with a real unionid; any missing key aborts before savePref, leaving the stored record
     * unchanged.
     */
    public void weixinToUser(String json, String product) {
        JSONObject o = null;
        try {
            o = new JSONObject(json);
            String openId = o.getString("openid");
            String nickName = o.getString("nickname");
            int sex = o.getInt("sex");
            String city = o.getString("city");
            String province = o.getString("province");
            String country = o.getString("country");
            String headImgUrl = o.getString("headimgurl");
            String unionid = o.getString("unionid");

            User user = new User();
            user.setOpenId(openId);
            user.setNickname(nickName);
            user.setSex(sex);
            user.setCity(city);
            user.setProvince(province);
            user.setCountry(country);
            user.setHeadImgUrl(headImgUrl);
            user.setUnionid(unionid);
            user.setProduct(product);
            user.setLoginType("weixin");
            savePref(USER_LOGIN_KEY, ETMan.getMananger().getGson().toJson(user));

            getUserDataMan().updateToken();
            fleshUserInfo();
        } catch (JSONException e) {
        }
    }

    public void qqToUser(String openId, JSONObject response, String product) {
        try {
            Log.i("user", "qq资料是==" + response.toString());
            String nickName = response.getString("nickname");
            String temp = response.getString("gender");

            // Only the exact string "0" maps to 0; every other gender value, including an empty
            // one, becomes 1.
            int sex = temp.equals("0") ? 0 : 1;
            String city = response.getString("city");
            String province = response.getString("province");
            String country = "unknown";
            String headImgUrl = response.getString("figureurl_qq_2").replace("\\", "");

            User user = new User();
            user.setOpenId(openId);
            user.setNickname(nickName);
            user.setSex(sex);
            user.setCity(city);
            user.setProvince(province);
            user.setCountry(country);
            user.setHeadImgUrl(headImgUrl);
            user.setUnionid("unknown");
            user.setLoginType("qq");
            user.setProduct(product);
            savePref(USER_LOGIN_KEY, ETMan.getMananger().getGson().toJson(user));

            getUserDataMan().updateToken();
            fleshUserInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the record for a mobile-number login from three server fields; sex, location and
     * unionid get fixed defaults and product comes from UserConfig.product rather than a
     * parameter. loginToTata calls it from inside its response converter.
     */
    public void tataToUser(String openId, String nickName, String headImgUrl) {
        int sex = 0;
        String city = "";
        String province = "";
        String country = "unknown";
        String unionid = "unknown";

        User user = new User();
        user.setOpenId(openId);
        user.setNickname(nickName);
        user.setSex(sex);
        user.setCity(city);
        user.setProvince(province);
        user.setCountry(country);
        user.setHeadImgUrl(headImgUrl);
        user.setUnionid(unionid);
        user.setLoginType("tata");
        user.setProduct(UserConfig.product);
        savePref(USER_LOGIN_KEY, ETMan.getMananger().getGson().toJson(user));

        getUserDataMan().updateToken();
        fleshUserInfo();
    }

    /**
     * Sends mobile, code and new password as form pairs; when offline the listener gets onFail
     * with a null tag and the request is never sent.
     */
    public void updatePwd(String mobile, String passwd, String validCode, HttpModuleHandleListener httpModuleHander) {
        if (AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
            String url = "http://api.example/userapi/api.s?h=UpdateUserPasswdHandler";

            List nameValuePairs = new ArrayList();
            try {
                nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
                nameValuePairs.add(new BasicNameValuePair("validCode", validCode));
                nameValuePairs.add(new BasicNameValuePair("passwd", passwd));
            } catch (Exception e) {

            }

            // Converter contract shared by the account calls: start from a fixed failure text,
            // take the server's "msg", and replace it with "ok" only when code is 200.
            // {"code":200,"msg":"x"} gives "ok", {"code":500,"msg":"bad"} gives "bad". Because
            // "msg" is read before "code", a reply lacking "msg" yields the fixed text even with
            // code 200.
            handle(url, nameValuePairs, httpModuleHander, new IHttpJsonConvert() {
                @Override
                public Object convert(String result) {
                    Object msg = "修改密码失败";

                    try {
                        JSONObject o = new JSONObject(result);
                        msg = o.getString("msg");
                        int code = o.getInt("code");
                        if (code == 200) {
                            msg = "ok";
                        }
                    } catch (Exception ex) {
                        msg = "修改密码失败";
                    }

                    return msg;
                }
            });
        } else {
            httpModuleHander.onFail(null, "网络不可用");
        }
    }

    public void regUser(String mobile, String realName, String passwd, String validCode, HttpModuleHandleListener httpModuleHander) {
        if (AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
            String url = "http://api.example/userapi/api.s?h=RegUserHandler";

            List nameValuePairs = new ArrayList();
            try {
                nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
                nameValuePairs.add(new BasicNameValuePair("validCode", validCode));
                nameValuePairs.add(new BasicNameValuePair("passwd", passwd));
                // Only the real name is URL-encoded before sending; mobile, code and password go
                // as given.
                nameValuePairs.add(new BasicNameValuePair("name", URLEncoder.encode(realName, "utf-8")));
            } catch (Exception e) {

            }

            handle(url, nameValuePairs, httpModuleHander, new IHttpJsonConvert() {
                @Override
                public Object convert(String result) {
                    Object msg = "注册异常";

                    try {
                        JSONObject o = new JSONObject(result);
                        msg = o.getString("msg");
                        int code = o.getInt("code");
                        if (code == 200) {
                            msg = "ok";
                        }
                    } catch (Exception ex) {
                        msg = "注册异常";
                    }

                    return msg;
                }
            });
        } else {
            httpModuleHander.onFail(null, "网络不可用");
        }
    }

    public void sendValidCode(String mobile, HttpModuleHandleListener httpModuleHander) {
        if (AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
            // Same request and reply handling as updatePwd, plus a timestamp-based digest.
            String url = "http://api.example/userapi/api.s?h=SendValidCodeUpdateHandler";

            List nameValuePairs = new ArrayList();
            try {
                // The current time is both hashed and sent as "salt", so the receiver can
                // recompute the same digest. With salt 1000 and mobile "138", string concatenation
                // hashes "10001382017".
                long salt = System.currentTimeMillis();
                // digest = MD5(timestamp + mobile + fixed suffix)
                String digest = Md5Util.MD5(salt + mobile + "2017");

                nameValuePairs.add(new BasicNameValuePair("digest", digest));
                nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
                nameValuePairs.add(new BasicNameValuePair("salt", String.valueOf(salt)));
            } catch (Exception e) {

            }

            handle(url, nameValuePairs, httpModuleHander, new IHttpJsonConvert() {
                @Override
                public Object convert(String result) {
                    Object msg = "发送验证码失败";

                    try {
                        JSONObject o = new JSONObject(result);
                        msg = o.getString("msg");
                        int code = o.getInt("code");
                        if (code == 200) {
                            msg = "ok";
                        }
                    } catch (Exception ex) {
                        msg = "发送验证码失败";
                    }

                    return msg;
                }
            });
        } else {
            httpModuleHander.onFail(null, "网络不可用");
        }
    }

    /**
     * On success the local record is written inside the converter, before the listener receives
     * "ok".
     */
    public void loginToTata(String mobile, String passwd, HttpModuleHandleListener httpModuleHander) {
        if (AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
            String url = "http://api.example/userapi/api.s?h=LoginTataUserHandler";

            List nameValuePairs = new ArrayList();
            try {
                nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
                nameValuePairs.add(new BasicNameValuePair("passwd", passwd));
            } catch (Exception e) {

            }

            handle(url, nameValuePairs, httpModuleHander, new IHttpJsonConvert() {
                @Override
                public Object convert(String result) {
                    Object msg = "登录失败";

                    try {
                        JSONObject o = new JSONObject(result);
                        msg = o.getString("msg");
                        int code = o.getInt("code");
                        if (code == 200) {
                            String openId = o.getString("openId");
                            String nickName = o.getString("name");
                            String headImgUrl = o.getString("headImgUrl");
                            // A code-200 reply with an empty openId saves nothing and returns the
                            // server's msg instead of "ok".
                            if (!TextUtils.isEmpty(openId)) {
                                tataToUser(openId, nickName, headImgUrl);
                                msg = "ok";
                            }
                        }
                    } catch (Exception ex) {
                        msg = "登录失败";
                    }

                    return msg;
                }
            });
        } else {
            httpModuleHander.onFail(null, "网络不可用");
        }
    }

    /**
     * Posts the stored User object itself rather than form pairs. With no stored user the method
     * returns without calling the listener at all.
     */
    public void loginToServer(HttpModuleHandleListener httpModuleHander) {
        if (AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
            User user = getUserDataMan().getUser();
            if (user == null) return;

            String url = "http://api.example/userapi/api.s?h=LoginHandler";
            handle(url, user, httpModuleHander, new IHttpJsonConvert() {
                @Override
                public Object convert(String result) {
                    // Result is a Map with "code" and "msg"; if the reply cannot be parsed the
                    // listener receives an empty map rather than an error string.
                    Map r = new HashMap();

                    try {
                        JSONObject o = new JSONObject(result);
                        String msg = o.getString("msg");
                        int code = o.getInt("code");

                        r.put("code", code);
                        r.put("msg", msg);
                    } catch (Exception ex) {

                    }

                    return r;
                }
            });
        } else {
            httpModuleHander.onFail(null, "网络不可用");
        }
    }

    public void updateUser(final String name, String photoUrl, HttpModuleHandleListener httpModuleHander) {
        if (AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
            User user = getUserDataMan().getUser();
            if (user == null) return;

            // A missing or non-http photo, for example "/sdcard/a.png", is replaced by the stored
            // avatar URL, so only remote URLs are ever sent.
            if (photoUrl == null || !photoUrl.toLowerCase().startsWith("http")) {
                photoUrl = user.getHeadImgUrl();
            }
            // An empty name shows a toast and returns without calling the listener.
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show("用户名称不能为空");
                return;
            }
            // Final copies are needed because the anonymous converter captures them; the converter
            // stores this resolved URL, not the caller's original argument.
            final String uPhotoUrl = photoUrl;
            String url = "http://api.example/userapi/api.s?h=ModifyUserHandler";

            List nameValuePairs = new ArrayList();
            try {
                nameValuePairs.add(new BasicNameValuePair("uName", URLEncoder.encode(name, "utf-8")));
                nameValuePairs.add(new BasicNameValuePair("uPhotoUrl", URLEncoder.encode(photoUrl, "utf-8")));
            } catch (UnsupportedEncodingException e) {

            }

            handle(url, nameValuePairs, httpModuleHander, new IHttpJsonConvert() {
                @Override
                public Object convert(String result) {
                    Object msg = "创建失败";

                    try {
                        JSONObject o = new JSONObject(result);

                        int code = o.getInt("code");
                        // On 200 the stored record is updated to match the server, and saveUser
                        // also refreshes StatGraph and UserConfig; any other code returns the
                        // server's msg. A parse failure keeps the fixed failure text.
                        if (code == 200) {
                            User user = UserDataMan.getUserDataMan().getUser();
                            if (user != null) {
                                user.setHeadImgUrl(uPhotoUrl);
                                user.setNickname(name);
                                UserDataMan.getUserDataMan().saveUser(user);
                            }
                            msg = "操作成功";
                        } else {
                            msg = o.getString("msg");
                        }

                    } catch (Exception ex) {

                    }

                    return msg;
                }
            });
        } else {
            httpModuleHander.onFail(null, "网络不可用");
        }
    }

    /**
     * The push token is kept under its own preference key, separate from the user record, so
     * unLogin does not clear it.
     */
    public void putDeviceToken(String deviceToken) {
        savePref("user_device_token", deviceToken);
    }

    public String getDeviceToken() {
        // Returns "" when no token has been saved, which makes updateToken skip the request.
        return getPref("user_device_token", "");
    }


    /**
     * Fire-and-forget upload of the device token: it is skipped when offline or when no token is
     * stored, and both the listener and the converter discard whatever the server answers.
     */
    public void updateToken() {
        if (AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
            String url = "http://api.example/userapi/api.s?h=UpdateTokenHandler";
            String deviceToken = getDeviceToken();
            if (TextUtils.isEmpty(deviceToken)) return;

            List nameValuePairs = new ArrayList();
            try {
                nameValuePairs.add(new BasicNameValuePair("deviceToken", URLEncoder.encode(deviceToken, "utf-8")));
            } catch (Exception e) {

            }

            handle(url, nameValuePairs, new HttpModuleHandleListener() {
                @Override
                public void onComplete(Object tag, Object msg) {

                }

                @Override
                public void onFail(Object tag, String error) {

                }
            }, new IHttpJsonConvert() {
                @Override
                public Object convert(String result) {
                    Object msg = "ok";

                    return msg;
                }
            });
        }
    }

    /**
     * Writing "" makes getUser return null from now on; UserConfig is cleared directly because
     * fleshUserInfo is not called here.
     */
    public void unLogin() {
        savePref(USER_LOGIN_KEY, "");
        UserConfig.setLoginUser(null, null,null);
    }

    /**
     * Overwrites the whole stored record and republishes its identity fields, so callers should
     * pass a record obtained from getUser with their changes applied.
     */
    public void saveUser(User user) {
        savePref(USER_LOGIN_KEY, ETMan.getMananger().getGson().toJson(user));
        fleshUserInfo();
    }

    /**
     * Returns a freshly parsed copy on each call; changing it has no effect until it is passed to
     * saveUser. Returns null when nothing is stored or after unLogin.
     */
    public User getUser() {
        String userStr = getPref(USER_LOGIN_KEY, "");

        return TextUtils.isEmpty(userStr) ? null : ETMan.getMananger().getGson().fromJson(userStr, User.class);
    }

    /**
     * Publishes openId, login type and nickname from the stored record to StatGraph and
     * UserConfig; with no stored record only UserConfig is cleared, and StatGraph keeps its last
     * values.
     */
    public void fleshUserInfo() {
        User user = getUserDataMan().getUser();
        if (user != null) {
            String loginType = user.getLoginType();
            String openId = user.getOpenId();
            String nickName = user.getNickname();

            StatGraph.setUser(openId, loginType, nickName);
            UserConfig.setLoginUser(openId, loginType,nickName);
        } else {
            UserConfig.setLoginUser(null, null,null);
        }
    }

}
