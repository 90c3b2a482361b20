package com.tormevex.ebase.basic;

import android.text.TextUtils;

import com.calmetra.tingli.URLS;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.ebase.data.TataActicleMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared data manager for article lists: daily lists per category code, the speaking index, the
 * articles of one menu, and view statistics. Lists are kept in preferences as bare JSON arrays so
 * screens can show the last copy before the network answers.
 */
public class TataDataMan extends SuperDataMan {

    /**
     * One shared instance, so every screen reads and writes the same preference keys.
     */
    private static TataDataMan dataMan;

    private TataDataMan() {
    }

    public static synchronized TataDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new TataDataMan();
        }
        return dataMan;
    }

    /**
     * The same key TingliDataMan writes for a category, so either manager's copy is found.
     */
    public List<TataActicle> loadDailyCacheByCategory(String code) {
        return loadActicles("etata_article_daily_" + code);
    }

    public void saveDailyCacheByCategory(String code, List<TataActicle> datas) {
        // Unlike saveNewDailyCache, this serialises and saves on the calling thread.
        savePref("etata_article_daily_" + code, ETMan.getMananger().getGson().toJson(datas));
    }

    public void listKouyuIndexByCategory(String code, HttpModuleHandleListener listener) {
        String url = URLS.TATAERAAPI_URL + "h=QueryKouyuIndexByCategoryHandler&code=" + code;
        // A null cache key means this list is parsed but never saved.
        handle(url, new HashMap<String, Object>(), listener, new ActicleListConvert(null));
    }

    public void listDuotingDailyActicleByCategory(String code, HttpModuleHandleListener listener) {
        String url = URLS.TATAERAAPI_URL + "h=QueryDuotingDailyActicleByCategoryHandler&code=" + code;
        handle(url, new HashMap<String, Object>(), listener, new ActicleListConvert(null));
    }

    /**
     * The articles of one menu (album or course). A parsed list is cached under the menu id on a
     * background thread, which is what loadCacheByMenu reads.
     */
    public void listTataActicleById(String id, HttpModuleHandleListener listener) {
        String url = URLS.TATAERAAPI_URL + "h=QueryTataActicleByIdHandler&id=" + id;
        // The convert saves a non-empty result under this key, which loadCacheByMenu then reads.
        handle(url, new HashMap<String, Object>(), listener, new ActicleListConvert("etata_article_menu_" + id));
    }

    public List<TataActicle> loadCacheByMenu(String id) {
        return loadActicles("etata_article_menu_" + id);
    }

    /**
     * Written on a background thread under "etata_article_newdaily_" + code, the key
     * TingliDataMan.loadNewDailyCache reads.
     */
    public void saveNewDailyCache(final String code, final List<TataActicleMenu> datas) {
        ThreadHelper.run(new ThreadHelper.BackThreadListener() {
            @Override
            public void background() {
                // code and datas are captured final; the list is serialised only when the
                // background task runs.
                savePref("etata_article_newdaily_" + code, ETMan.getMananger().getGson().toJson(datas));
            }
        });
    }

    /**
     * Reports one view of an article of the given type; the answer is not used.
     */
    public void transferStat(String id, String type) {
        String url = URLS.TATAERAAPI_URL + "h=TransferStatHandler&id=" + id + "&type=" + type;
        // Fire and forget: both outcomes are ignored.
        handle(url, new HashMap<String, Object>(), new HttpModuleHandleListener() {
            @Override
            public void onFail(Object key, String msg) {
            }

            @Override
            public void onComplete(Object key, Object value) {
            }
        }, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                // The body is passed through untouched, since nothing reads it.
                return json;
            }
        });
    }

    private List<TataActicle> loadActicles(String key) {
        // A missing key gives "", which returns an empty list.
        String json = getPref(key, "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<TataActicle>();
        }
        // Untyped Gson reads the bare array as a List of maps, with numbers as Double.
        List<Map<String, Object>> caches = ETMan.getMananger().getGson().fromJson(json, List.class);
        Map<String, Object> data = new HashMap<String, Object>();
        // Wrapping the array under "datas" gives it the same shape as a network reply, so
        // fillMapByReflect handles both alike.
        data.put("datas", caches);
        return ReflectionUtil.fillMapByReflect(TataActicle.class, data);
    }

    /**
     * Parses {"datas":[TataActicle]}; a failure gives an empty list. With a cache key the parsed
     * list is also saved under it.
     */
    private class ActicleListConvert implements IHttpJsonConvert {
        /**
         * null for lists that are not cached; otherwise the preference key to save under.
         */
        private final String cacheKey;

        /**
         * Inner, not static, because convert calls the enclosing manager's savePref.
         */
        ActicleListConvert(String cacheKey) {
            this.cacheKey = cacheKey;
        }

        @Override
        public Object convert(String json) {
            // Set before the try so that the failure path can return an empty list.
            List<TataActicle> datas = new ArrayList<TataActicle>();
            try {
                Map<String, Object> data = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                datas = ReflectionUtil.fillMapByReflect(TataActicle.class, data);
            } catch (Exception e) {
                return datas;
            }
            // Only a non-empty result is saved, so an empty or failed reply keeps the last good
            // copy.
            if (cacheKey != null && datas != null && datas.size() > 0) {
                // A final copy for the anonymous task; the save runs off the convert's thread.
                final List<TataActicle> saved = datas;
                ThreadHelper.run(new ThreadHelper.BackThreadListener() {
                    @Override
                    public void background() {
                        savePref(cacheKey, ETMan.getMananger().getGson().toJson(saved));
                    }
                });
            }
            return datas;
        }
    }
}
