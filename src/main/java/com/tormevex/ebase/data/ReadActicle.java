/*
 * Gson-mapped bean of a reading article with an id, title and image link, all marked @Expose so
 * Gson reads and writes them.
 */
package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A reading article, kept in the history as type "read".
 */
public class ReadActicle implements Serializable {

    /**
     * Boxed Long, so a reply without an id leaves it null rather than 0.
     */
    @Expose
    private Long id;
    @Expose
    private String title;
    @Expose
    private String imgUrl;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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
