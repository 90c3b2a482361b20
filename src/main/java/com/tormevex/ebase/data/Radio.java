/*
 * Gson-mapped bean of a radio programme. RadioDataMan fills lists of it from the server and also
 * stores each one as JSON under its id, so every exposed field here becomes part of that stored
 * form.
 */
package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A radio item (a programme with its stream or audio). category is null on the header rows the
 * lists insert.
 */
public class Radio implements Serializable {

    /**
     * Boxed Long; RadioDataMan.saveRadio skips a radio whose id is null, because the id is its
     * storage key.
     */
    @Expose
    private Long id;
    @Expose
    private String name;
    @Expose
    private String remark;
    @Expose
    private String category;
    @Expose
    private String imgUrl;
    /**
     * The address the player opens; nothing in this class checks its form.
     */
    @Expose
    private String playUrl;
    /**
     * An int, so it reads as 0 when the reply leaves it out.
     */
    @Expose
    private int viewTimes;
    @Expose
    private Long createTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public int getViewTimes() {
        return viewTimes;
    }

    public void setViewTimes(int viewTimes) {
        this.viewTimes = viewTimes;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
