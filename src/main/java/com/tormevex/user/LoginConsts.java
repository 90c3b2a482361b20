package com.tormevex.user;

import com.tormevex.base.UserConfig;

/**
 * Constants for Weibo authorization and the cookie/field names used by login code.
 */
public class LoginConsts {
	/**
     * weibo api key
     */
    public static final String WEIBO_APP_KEY = UserConfig.WEIBO_APPKEY;
    
    /**
     * weibo redirect url
     */
    public static final String WEIBO_REDIRECT_URL = UserConfig.WEIBO_CALLBACK;
    
    /**
     * weibo scope
     */
    public static final String WEIBO_SCOPE = "email,direct_messages_read,direct_messages_write,"
		         + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
		         + "follow_app_official_microblog," + "invitation_write";

    /**
     * default cookie prop: userid
     */
    public static final String  	USER_ID_KEY = "userid";
    
    /**
     * default cookie prop: username
     */
    public static final String USER_NAME_KEY = "username";
    
    /**
     * default cookie prop: nickname
     */
    public static final String USER_NICK_NAME_KEY = "nickname";
    
    /**
     * default cookie prop: imageurl_big
     */
    public static final String USER_BIG_IMAGE_URL_KEY = "imageurl_big";
    
    /**
     * product id
     */
    public static final String PRODUCT = "DICT";
    
    /**
     * token type
     */
    public static final String URS_TOKEN_TYPE = "urstoken";
    
    /**
     * qq default
     */
    public static final String FROM_DICT_QQ = "qq";
    
    /**
     * third party
     */
    public static final String THIRD_PARTY_QQ = "cqq-third";
    
    /**
     * third party
     */
    public static final String THIRD_PARTY_WEIBO = "tsina-third";

    /**
     * Cookie names that can be passed to LoginDataMan.parseCookie as the cookieKey prefix.
     */
    public static final String LOGIN_COOKIE_KEY = "DICT_LOGIN";
    public static final String PERSIST_COOKIE_KEY = "DICT-PC";
    public static final String SESSION_COOKIE_KEY = "DICT_SESS";
}
