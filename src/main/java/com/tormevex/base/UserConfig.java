/*
 * Mutable statics read across the app. Some are fixed build values, such as the product code and
 * the third-party sign-in settings. The others describe the logged-in user (openId, type and
 * nick), which setLoginUser sets together.
 */
package com.tormevex.base;

/**
 * Build settings of this product: its name, the sign-in app ids and feature switches, plus the
 * user that is logged in now (set by UserDataMan).
 */
public class UserConfig {

    /** Product code sent with every request and used as the prefix of stat events. */
    public static String product = "tingli";

    public static String APP_NAME = "听力";

    public static String WX_APP_ID = "YOUR_WX_APP_ID";

    public static String QQ_APP_ID = "YOUR_QQ_APP_ID";

    public static String QQ_SCOPE = "get_user_info";

    public static String WEIBO_APPKEY = "YOUR_WEIBO_APPKEY";

    public static String WEIBO_CALLBACK = "https://api.weibo.com/oauth2/default.html";

    /** Shows the QQ, WeChat and Weibo buttons on the login screen. */
    public static boolean TATA_SUPPORT_THREE_LOGIN = true;

    /** Shows the favourite button on a listening menu's file list. */
    public static boolean TATA_MENU_FAVOR_SUPPORT = true;

    /**
     * Read these three as one set. Writing only one of them directly would leave the login state
     * mixed.
     */
    public static String loginOpenId;

    public static String loginType;

    public static String loginNick;

    /** All null when nobody is logged in. */
    public static void setLoginUser(String openId, String type, String nick) {
        loginOpenId = openId;
        loginType = type;
        loginNick = nick;
    }
}
