/*
 * One hot search word read from JSON by Gson; @Expose keeps category readable when Gson is set to
 * use only exposed fields.
 */
package com.tormevex.listen;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A hot search word of the listen search; the word itself comes in "category".
 */
public class KeywordItem implements Serializable {

    @Expose
    private String category;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
