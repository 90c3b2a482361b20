/*
 * Gson-mapped bean of a listening menu: its id picks the menu's articles, and the two counts come
 * as plain Numbers, whatever JSON number the server sends.
 */
package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A listening menu (album): its articles are listed by menuId.
 */
public class ListenMenu implements Serializable {

    @Expose
    private Long id;
    @Expose
    private String menuName;
    @Expose
    private String category;
    @Expose
    private String imgUrl;
    /**
     * Declared as Number rather than a fixed box, so callers read it through intValue() or
     * longValue() and must handle null when the reply omits it.
     */
    @Expose
    private Number num;
    @Expose
    private Number downloadCount;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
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

    public Number getNum() {
        return num;
    }

    public void setNum(Number num) {
        this.num = num;
    }

    public Number getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(Number downloadCount) {
        this.downloadCount = downloadCount;
    }
}
