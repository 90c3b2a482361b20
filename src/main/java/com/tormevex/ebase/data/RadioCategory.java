/*
 * Gson-mapped bean of a radio category; its code is the value listRadioByCategory appends to the
 * request, and category is the name shown for it.
 */
package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A radio category: its radios are listed by code.
 */
public class RadioCategory implements Serializable {

    @Expose
    private String code;
    @Expose
    private String category;
    @Expose
    private String imgUrl;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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
}
