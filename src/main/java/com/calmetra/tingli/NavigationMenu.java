/*
 * Gson bean for one navigation entry. Both fields carry @Expose, so the shared Gson of ETMan reads
 * and writes them, and Serializable lets it be put into an Intent or Bundle.
 */
package com.calmetra.tingli;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A navigation entry of the listening index: the label shown (category) and the code that its
 * list is fetched by.
 */
public class NavigationMenu implements Serializable {

    @Expose
    private String category;
    @Expose
    private String code;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
