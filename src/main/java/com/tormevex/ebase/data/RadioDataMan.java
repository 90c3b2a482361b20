/*
 * Fetches radio data from the server and keeps the radios a user hears or marks in shared
 * preferences. Every radio is stored once as JSON under "radio_item_" plus its id, and two JSON id
 * arrays refer to those entries: "radio_history_queue" in the order radios were first heard, and
 * "radio_favor" in the order they were added. A stored item that is missing or unreadable is
 * simply skipped when a list is built. Server calls go through SuperDataMan.handle, each with a
 * converter that turns the reply into beans and returns an empty list or map when the reply cannot
 * be parsed.
 */
package com.tormevex.ebase.data;

import android.text.TextUtils;

import com.calmetra.tingli.URLS;
import com.google.gson.JsonSyntaxException;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.listen.RecentDataMan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Live radios: the index, categories and radios of a category from the server, and on the phone
 * the radios listened to (a queue of ids in listening order), the favourite radios and the last
 * radio opened. Each radio is kept once under its id; the queue and the favourites hold ids only.
 */
public class RadioDataMan extends SuperDataMan {

    private static RadioDataMan dataMan;

    private RadioDataMan() {
    }

    /**
     * Synchronized, so two threads asking at once still get one shared instance.
     */
    public static synchronized RadioDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new RadioDataMan();
        }
        return dataMan;
    }

    public void listIndex(HttpModuleHandleListener listener) {
        String url = URLS.TATAERAAPI_URL + "h=QueryRadioIndexHandler";
        handle(url, new HashMap<String, Object>(), listener, new RadioListConvert());
    }

    public void listRadioByCategory(String code, HttpModuleHandleListener listener) {
        // The code is appended to the query as it is, with no URL encoding.
        String url = URLS.TATAERAAPI_URL + "h=QueryRadioByCategoryHandler&code=" + code;
        handle(url, new HashMap<String, Object>(), listener, new RadioListConvert());
    }

    public void listCategory(HttpModuleHandleListener listener) {
        String url = URLS.TATAERAAPI_URL + "h=QueryRadioCategoryHandler";
        // The reply map is turned into RadioCategory beans; a parse failure leaves the empty list,
        // so the listener gets an empty list rather than null.
        handle(url, new HashMap<String, Object>(), listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<RadioCategory> datas = new ArrayList<RadioCategory>();
                try {
                    datas = ReflectionUtil.fillMapByReflect(RadioCategory.class, ETMan.getMananger().getGson().fromJson(json, HashMap.class));
                } catch (Exception e) {
                }
                return datas;
            }
        });
    }

    /**
     * The index radios under "datas" and the top categories under "tops"; the reply is kept as it
     * came for loadIndexCacheWithCategory when it holds both.
     */
    public void listIndexWithCategory(HttpModuleHandleListener listener) {
        String url = URLS.TATAERAAPI_URL + "h=QueryRadioIndexWithCategoryHandler";
        handle(url, new HashMap<String, Object>(), listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                Map<String, Object> datas = readIndexWithCategory(json);
                // The cache is written only when both parts are present, so a partial reply never
                // replaces a complete earlier one.
                if (datas.get("datas") != null && datas.get("tops") != null) {
                    savePref("radio_index_with_category", json);
                }
                return datas;
            }
        });
    }

    /**
     * Reads the stored reply through the same parser as a live one; it returns an empty map when
     * nothing has been stored yet.
     */
    public Map<String, Object> loadIndexCacheWithCategory() {
        return readIndexWithCategory(getPref("radio_index_with_category", ""));
    }

    /**
     * Returns a map holding only the keys the JSON had: "datas" as a Radio list and "tops" as a
     * RadioCategory list. Empty text, a null parse or any exception leaves the map empty.
     */
    private Map<String, Object> readIndexWithCategory(String json) {
        Map<String, Object> datas = new HashMap<String, Object>();
        if (TextUtils.isEmpty(json)) {
            return datas;
        }
        try {
            Map map = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
            if (map == null) {
                return datas;
            }
            if (map.get("datas") != null) {
                // The whole reply map is handed over, and the Radio list is built from it.
                datas.put("datas", ReflectionUtil.fillMapByReflect(Radio.class, map));
            }
            if (map.get("tops") != null) {
                // The tops array is wrapped under a "datas" key, so it reaches fillMapByReflect in
                // the same shape as the radio list above.
                Map tops = new HashMap();
                tops.put("datas", map.get("tops"));
                datas.put("tops", ReflectionUtil.fillMapByReflect(RadioCategory.class, tops));
            }
        } catch (Exception e) {
        }
        return datas;
    }

    public void saveLastRadio(Radio radio) {
        // The whole radio is stored as JSON under a single key, so each call replaces the previous
        // last radio.
        savePref("radio_last", ETMan.getMananger().getGson().toJson(radio));
        RecentDataMan.getDataMan().saveRadioRecent();
    }

    public Radio getLastRadioActicle() {
        return readRadio(getPref("radio_last", ""));
    }

    /**
     * The replacement player runs on android.media.MediaPlayer, so there is no native library to
     * unpack before a radio plays.
     */
    public boolean isInitRadioLib() {
        return true;
    }

    /**
     * Keeps the radio under its id and puts it at the end of the listening queue the first time it
     * is heard; a radio heard again keeps its place, so previous and next walk a steady order.
     */
    public void saveRadio(Radio radio) {
        // A radio without an id cannot be stored, because its id is part of the key.
        if (radio == null || radio.getId() == null) {
            return;
        }
        String id = String.valueOf(radio.getId());
        // Written every time, so a radio heard again refreshes its stored fields while keeping its
        // place in the queue.
        savePref("radio_item_" + id, ETMan.getMananger().getGson().toJson(radio));
        List<String> queue = loadIds("radio_history_queue");
        // A duplicate id is never added, so each id appears in the queue at most once. For
        // example, hearing 7, 3 and then 7 again leaves the queue as ["7","3"].
        if (!queue.contains(id)) {
            queue.add(id);
            saveIds("radio_history_queue", queue);
        }
    }

    /**
     * The radios listened to, the latest first.
     */
    public List<Radio> listHistoryRadio() {
        // listRadios reverses the stored order, so the queue ["7","3","9"] comes back as radios 9,
        // 3, 7.
        return listRadios(loadIds("radio_history_queue"));
    }

    public void clearRadioQueue() {
        // Drops only the order; the stored radio items stay under their own keys.
        removePref("radio_history_queue");
    }

    /**
     * The radio heard just before the given one, or null at the start of the queue (or for a radio
     * not in it).
     */
    public Radio listHistoryPrev(String id) {
        List<String> queue = loadIds("radio_history_queue");
        // indexOf gives -1 for an unknown id and 0 for the first entry, and both lead to null.
        // With the queue ["7","3","9"], the radio before "3" is 7.
        int index = queue.indexOf(id);
        if (index > 0) {
            return loadRadio(queue.get(index - 1));
        }
        return null;
    }

    /**
     * The radio heard just after the given one, or null at the end of the queue.
     */
    public Radio listHistoryNext(String id) {
        List<String> queue = loadIds("radio_history_queue");
        int index = queue.indexOf(id);
        // The last index is size-1, so with ["7","3","9"] the radio after "3" is 9, and "9" itself
        // gives null.
        if (index >= 0 && index < queue.size() - 1) {
            return loadRadio(queue.get(index + 1));
        }
        return null;
    }

    public boolean isFavor(String id) {
        return loadIds("radio_favor").contains(id);
    }

    /**
     * Adding an id twice has no effect, so the favourites keep the order of first addition.
     */
    public void addFavorRadio(String id) {
        List<String> favors = loadIds("radio_favor");
        if (!favors.contains(id)) {
            favors.add(id);
            saveIds("radio_favor", favors);
        }
    }

    public void removeFavor(String id) {
        List<String> favors = loadIds("radio_favor");
        // The list is written back only when the id was really there.
        if (favors.remove(id)) {
            saveIds("radio_favor", favors);
        }
    }

    /**
     * The favourite radios, the latest added first.
     */
    public List<Radio> listFavorRadio() {
        return listRadios(loadIds("radio_favor"));
    }

    /**
     * Each radio found is inserted at the front, which reverses the order of the ids; an id whose
     * item is missing or unreadable is skipped, not returned as null.
     */
    private List<Radio> listRadios(List<String> ids) {
        List<Radio> radios = new ArrayList<Radio>();
        for (String id : ids) {
            Radio radio = loadRadio(id);
            if (radio != null) {
                radios.add(0, radio);
            }
        }
        return radios;
    }

    private Radio loadRadio(String id) {
        return readRadio(getPref("radio_item_" + id, ""));
    }

    /**
     * Returns null for empty text or malformed JSON instead of throwing.
     */
    private Radio readRadio(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return ETMan.getMananger().getGson().fromJson(json, Radio.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * A missing key reads as "[]", and a parse failure gives an empty list. saveIds writes a JSON
     * array of strings, so String.valueOf hands each id back exactly as it was saved.
     */
    private List<String> loadIds(String key) {
        List<String> ids = new ArrayList<String>();
        try {
            List ori = ETMan.getMananger().getGson().fromJson(getPref(key, "[]"), List.class);
            if (ori != null) {
                for (Object id : ori) {
                    ids.add(String.valueOf(id));
                }
            }
        } catch (Exception e) {
        }
        return ids;
    }

    private void saveIds(String key, List<String> ids) {
        savePref(key, ETMan.getMananger().getGson().toJson(ids));
    }

    /**
     * Shared by listIndex and listRadioByCategory; like the other converters it returns an empty
     * list when the reply cannot be parsed.
     */
    class RadioListConvert implements IHttpJsonConvert {
        @Override
        public Object convert(String json) {
            List<Radio> datas = new ArrayList<Radio>();
            try {
                datas = ReflectionUtil.fillMapByReflect(Radio.class, ETMan.getMananger().getGson().fromJson(json, HashMap.class));
            } catch (Exception e) {
            }
            return datas;
        }
    }
}
