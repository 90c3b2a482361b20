/*
 * Gson-mapped bean of a book: id, title, subtitle, main image and category, all marked @Expose so
 * they survive a Gson that only handles exposed fields.
 */
package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A book, kept in the history as type "book".
 */
public class Book implements Serializable {

    /**
     * Boxed Long, so a missing id stays null; callers building a key from it must check for null
     * first.
     */
    @Expose
    private Long id;
    @Expose
    private String title;
    @Expose
    private String subtitle;
    @Expose
    private String mainImage;
    /**
     * Plain text as the server sends it; nothing here checks it against a fixed set of values.
     */
    @Expose
    private String category;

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

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
