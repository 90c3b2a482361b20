/*
 * A Gson data holder for a radio topic; only its @Expose fields take part when Gson is built to
 * require that annotation. It is Serializable, so it can travel in an Intent extra or a Bundle.
 */
package com.tormevex.listen;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A radio topic: its articles are listed by code.
 */
public class Topic implements Serializable {

    @Expose
    private String code;
    @Expose
    private String title;
    @Expose
    private String imgUrl;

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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
