/*
 * Plain data holder for the signed-in user, made only of getters and setters. Every field is
 * marked @Expose, so a Gson that honours that annotation writes and reads each of them. No field
 * is checked or derived here: whatever the caller sets, or the JSON holds, is what the getters
 * return.
 */
package com.tormevex.user;

import com.google.gson.annotations.Expose;

/**
 * The signed-in user, kept as Gson JSON in the pref "login_user_v2" and sent field by field to
 * LoginHandler. loginType is where it signed in: "tata", "qq", "weixin" or "weibo".
 */
public class User {

    @Expose
    private String openId;
    @Expose
    private String nickname;
    /**
     * This is a primitive, so it reads 0 when it was never set or is absent from the JSON.
     */
    @Expose
    private int sex;
    @Expose
    private String city;
    @Expose
    private String province;
    @Expose
    private String country;
    @Expose
    private String headImgUrl;
    @Expose
    private String unionid;
    @Expose
    private String loginType;
    @Expose
    private String product;
    /**
     * This is boxed, unlike sex, so it stays null when unset; callers that unbox it must check for
     * null first.
     */
    @Expose
    private Long userId;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
