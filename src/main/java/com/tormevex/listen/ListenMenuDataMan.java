/*
 * Keeps the listening-menu favourites as an ordered list of ids persisted as JSON in preferences,
 * through one lazily created instance. Each favourite's display data is stored separately by
 * saveMenu as a TataActicle under "listen_menu_article_" plus the id. listFavors joins the two,
 * newest first.
 */
package com.tormevex.listen;

import android.text.TextUtils;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.ebase.data.ListenMenu;
import com.tormevex.ebase.data.TataActicle;

import java.util.ArrayList;
import java.util.List;

public class ListenMenuDataMan extends SuperDataMan {
    private List<String> favors = new ArrayList<String>();
    /**
     * Created on the first getDataMan call, which loads the saved ids once; the method is
     * synchronized, so concurrent first calls build only one instance.
     */
    private static ListenMenuDataMan dataMan;

    private ListenMenuDataMan() {

    }

    public static synchronized ListenMenuDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new ListenMenuDataMan();
            dataMan.loadQueue();
        }

        return dataMan;
    }

    public void loadQueue() {
        String favorString = getPref("listen_menu_article_favor", "");
        // An empty string, also what clearFavorRadio stores, keeps the empty list.
        if (!TextUtils.isEmpty(favorString)) {
            favors = ETMan.getMananger().getGson().fromJson(favorString, List.class);
        }
    }

    public boolean isFavor(String num) {
        return favors.contains(num);
    }

    public void removeFavor(String num) {
        favors.remove(num);
        savePref("listen_menu_article_favor", ETMan.getMananger().getGson().toJson(favors));
    }

    public List<TataActicle> listFavors() {
        List<TataActicle> acticles = new ArrayList<TataActicle>();

        // Walks backwards because addFavor appends, so the newest favourite comes first; ids
        // without a stored article are skipped.
        for (int i = favors.size() - 1; i >= 0; i--) {
            String f = favors.get(i);
            String value = getPref("listen_menu_article_" + f, "");
            if (!TextUtils.isEmpty(value)) {
                TataActicle menu = (TataActicle) ETMan.getMananger().getGson().fromJson(value, TataActicle.class);
                acticles.add(menu);
            }
        }

        return acticles;
    }

    public int listFavorRadioSize() {
        return favors.size();
    }

    public void clearFavorRadio() {
        savePref("listen_menu_article_favor", "");
        favors.clear();
    }

    public void addFavor(String num) {
        // Removing before appending moves a repeated id to the end, newest position, and keeps ids
        // unique, so removeFavor's single removal clears it.
        if (favors.contains(num)) {
            favors.remove(num);
        }
        favors.add(num);
        savePref("listen_menu_article_favor", ETMan.getMananger().getGson().toJson(favors));
    }

    public void saveMenu(String eId, ListenMenu menu) {
        TataActicle acticle = new TataActicle();
        acticle.setId(menu.getId());
        acticle.setTitle(menu.getMenuName());
        acticle.setImgUrl(menu.getImgUrl());
        acticle.setSubtitle(menu.getCategory());
        acticle.setTarget(menu);
        acticle.setType("listenmenu");


        try {
            if (menu.getNum() != null) {
                acticle.setNum(menu.getNum().intValue());
            }

            // A null download count throws here; the catch leaves view times unset, but num, set
            // earlier, is kept.
            acticle.setViewTimes(menu.getDownloadCount().intValue());
        } catch (Exception e) {
        }

        String json = ETMan.getMananger().getGson().toJson(acticle);
        savePref("listen_menu_article_" + eId, json);
    }
}
