/*
 * Gson-mapped bean of one cell of the listen category index: a category key, a title and an image.
 * The public right field lets a list adapter hold two items in one row without changing the JSON
 * shape.
 */
package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * An item of the listen category index. A row with no category is a group title.
 */
public class ListenCategoryItem implements Serializable {

    @Expose
    private String category;
    @Expose
    private String title;
    @Expose
    private String imgUrl;

    /**
     * The second item shown beside this one in a paired row; not part of the JSON.
     */
    public ListenCategoryItem right;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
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
