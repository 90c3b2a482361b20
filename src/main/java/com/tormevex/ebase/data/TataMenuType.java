/*
 * Gson-mapped bean of one level of the course menus: a code used to pick that level's menus and a
 * title to show for it.
 */
package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A level (type) of the course menus; its code picks the menus of that level.
 */
public class TataMenuType implements Serializable {

    @Expose
    private String code;
    @Expose
    private String title;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
