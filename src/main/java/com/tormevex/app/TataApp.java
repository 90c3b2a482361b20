/*
 * Holds one entry of the app list, whose fields the list rows display and the activity uses to
 * launch, download or open the entry. Each field carries Gson's @Expose mark and has a plain
 * getter and setter.
 */
package com.tormevex.app;

import com.google.gson.annotations.Expose;

public class TataApp {
    /**
     * Package name, checked for installation and used to launch the app when present.
     */
    @Expose private String pkn;
    @Expose private String title;
    @Expose private String imgUrl;
    /**
     * Read only when pkn is not installed: 1 downloads landpage, 0 opens landpage in a web page,
     * and other values do nothing.
     */
    @Expose private int clickType;
    @Expose private String subtitle;
    @Expose private String landpage;

    public String getPkn() {
        return pkn;
    }

    public void setPkn(String pkn) {
        this.pkn = pkn;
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

    public int getClickType() {
        return clickType;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getLandpage() {
        return landpage;
    }

    public void setLandpage(String landpage) {
        this.landpage = landpage;
    }
}
