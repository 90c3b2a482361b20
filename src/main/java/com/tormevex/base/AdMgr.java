/*
 * Lazily created singleton whose getters each return a new empty list. Callers that insert ads at
 * the listed positions therefore insert none, and each caller may change the list it gets without
 * affecting any other caller.
 */
package com.tormevex.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The list positions where each kind of list shows native ads. This build serves no ads, so every
 * list is empty.
 */
public class AdMgr {
    private static AdMgr adMgr;

    private AdMgr() {
    }

    public static synchronized AdMgr getAdMgr() {
        if (adMgr == null) {
            adMgr = new AdMgr();
        }
        return adMgr;
    }

    public List<Integer> getRadioListPos() {
        return new ArrayList<Integer>();
    }

    public List<Integer> getRadioIndexPos() {
        return new ArrayList<Integer>();
    }

    public List<Integer> getListenFile() {
        return new ArrayList<Integer>();
    }

    public List<Integer> getTataIndexPos() {
        return new ArrayList<Integer>();
    }

    public List<Integer> getYingWenIndexPos() {
        return new ArrayList<Integer>();
    }
}
