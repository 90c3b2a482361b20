/*
 * A Serializable data holder whose code, title and imgUrl are marked for Gson with @Expose.
 */
package com.tormevex.rwordbook;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * A word book of a level (code, title, cover image). wordBooks carries the batch of words that the
 * group screen hands to the remember screen.
 */
public class WordBookMenu implements Serializable {
    @Expose
    private String code;
    @Expose
    private String title;
    @Expose
    private String imgUrl;

    private List<WordBook> wordBooks;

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

    public List<WordBook> getWordBooks() {
        return wordBooks;
    }

    public void setWordBooks(List<WordBook> wordBooks) {
        this.wordBooks = wordBooks;
    }
}
