/*
 * Lazily created singleton that remembers, per category, the ids of a list of articles as a JSON
 * string in preferences under "tingshu_menu_id_" plus the category. saveMenuInfos writes the ids
 * and getMenuInfos reads them back. loadMenuInfos appends "#listen" to each saved id and asks
 * HistoryManager how many of those uuids it holds, returning that count beside the saved total.
 */
package com.tormevex.listenline;

import android.text.TextUtils;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.ebase.database.HistoryManager;

import java.util.ArrayList;
import java.util.List;

public class TingShuHistoryDataMan extends SuperDataMan {


    private static TingShuHistoryDataMan dataMan;

    private TingShuHistoryDataMan() {
    }

    public synchronized static TingShuHistoryDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new TingShuHistoryDataMan();
        }
        return dataMan;
    }

    public List<String> getMenuInfos(String category) {
        String xj = getPref("tingshu_menu_id_" + category, "");
        // A missing or empty preference yields a new empty list rather than null.
        if (TextUtils.isEmpty(xj)) {
            return new ArrayList<String>();
        } else {
            return ETMan.getMananger().getGson().fromJson(xj, List.class);
        }
    }

    public int[] loadMenuInfos(String category) {
        List<String> ids = getMenuInfos(category);
        int size = ids.size();
        List<String> uuids = new ArrayList<String>();
        for (String id : ids) {
            uuids.add(id + "#listen");
        }
        int xjSize = HistoryManager.getInstance().getArticlesByUuids(uuids).size();
        // Index 0 is the number found in history, index 1 the number saved; 5 saved ids of which 2
        // are found gives {2, 5}.
        int[] _re = {xjSize, size};
        return _re;
    }


    public void saveMenuInfos(String category, List<TataActicle> list) {
        List<String> ids = new ArrayList<String>();
        for (TataActicle acticle : list) {
            // Ids are stored as strings, the form getMenuInfos reads back.
            ids.add(String.valueOf(acticle.getId()));
        }
        String xj = ETMan.getMananger().getGson().toJson(ids);
        savePref("tingshu_menu_id_" + category, xj);
    }


}
