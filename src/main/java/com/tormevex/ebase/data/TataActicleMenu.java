/*
 * Gson-mapped bean of a labelled group: a label to show, a code that names the group, and its
 * entries as TataActicle beans.
 */
package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * A labelled group of list entries (course index, daily menus).
 */
public class TataActicleMenu implements Serializable {

    @Expose
    private String label;
    @Expose
    private String code;
    /**
     * Null when the reply has no entries for the group, so callers must check before they loop.
     */
    @Expose
    private List<TataActicle> acticles;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<TataActicle> getActicles() {
        return acticles;
    }

    public void setActicles(List<TataActicle> acticles) {
        this.acticles = acticles;
    }
}
