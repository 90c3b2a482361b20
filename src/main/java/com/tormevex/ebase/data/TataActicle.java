/*
 * Gson-mapped entry shared by the mixed lists: it carries the display fields every kind of item
 * needs, plus a type word and a target. The is- checks compare type without regard to case, and
 * each one is true for exactly one of the four words. The public acticles and right fields carry
 * layout data for the adapters only and never reach the JSON.
 */
package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * An entry of the mixed course and history lists. type tells what target holds: "listen" (a
 * ListenActicle), "radio" (a Radio), "listenmenu" (a ListenMenu), or "tatamenu" (the menu id as a
 * String). Read back from JSON, a bean target comes as a Map.
 */
public class TataActicle implements Serializable {

    @Expose
    private Long id;
    @Expose
    private String title;
    @Expose
    private String subtitle;
    @Expose
    private String typeName;
    @Expose
    private String imgUrl;
    /**
     * Primitives, so both read as 0 when a reply leaves them out.
     */
    @Expose
    private int num;
    @Expose
    private int viewTimes;
    @Expose
    private String type;
    /**
     * Typed as Object, so callers must check type before casting, and after a JSON round trip they
     * must convert the Map back into a bean.
     */
    @Expose
    private Object target;
    @Expose
    private Long createTime;

    /**
     * The articles of a category row (ListenCourseFragment); not part of the JSON.
     */
    public List<TataActicle> acticles;
    /**
     * The second item shown beside this one in a paired row; not part of the JSON.
     */
    public TataActicle right;

    /**
     * equalsIgnoreCase returns false for a null type, so an entry with no type matches none of the
     * four checks.
     */
    public boolean isListen() {
        return "listen".equalsIgnoreCase(type);
    }

    public boolean isRadio() {
        return "radio".equalsIgnoreCase(type);
    }

    public boolean isListenMenu() {
        return "listenmenu".equalsIgnoreCase(type);
    }

    public boolean isTataMenu() {
        return "tatamenu".equalsIgnoreCase(type);
    }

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

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getViewTimes() {
        return viewTimes;
    }

    public void setViewTimes(int viewTimes) {
        this.viewTimes = viewTimes;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
