/*
 * Fetches listening content lists from the remote API and stores them in preferences, and keeps an
 * ordered list of favourite article ids. Each list method builds a URL from TATAERAAPI_URL plus a
 * handler name. It passes that URL to the inherited handle with a converter that parses the JSON
 * with the shared Gson, fills typed beans through ReflectionUtil and, for most lists, writes the
 * result to a preference key that a matching load method reads back. The favourite ids are held in
 * favors, loaded once when the singleton is created, and rewritten to preferences on each change.
 */
package com.calmetra.tingli;

import android.text.TextUtils;
import android.util.Log;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.ebase.basic.TataDataMan;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.ListenCategoryItem;
import com.tormevex.ebase.data.Radio;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.ebase.data.TataActicleMenu;
import com.tormevex.ebase.data.TataMenuType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Process-wide singleton reached through getDataMan; the constructor is private so favors is
 * shared by every caller.
 */
public class TingliDataMan extends SuperDataMan {

    /**
     * Favourite article ids in insertion order, the latest added at the end; listFavors reads it
     * backwards to put the newest first.
     */
    private        List<String> favors  = new ArrayList<String>();
    private static TingliDataMan dataMan;

    private TingliDataMan() {
    }

    /**
     * Synchronized so two threads calling it at once cannot build two instances with separate
     * favourite lists.
     */
    public static synchronized TingliDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new TingliDataMan();
            // Loads the saved favourites as part of first creation, so isFavor and listFavors see
            // them without a separate call.
            dataMan.loadRadioQueue();
        }
        return dataMan;
    }

    /**
     * Daily index menus; the parsed list is cached through TataDataMan under the dailyindex code
     * rather than through this class's own saveNewDailyCache.
     */
    public void listDailyIndexActicle(HttpModuleHandleListener listener) {
        // TATAERAAPI_URL already ends with "?", so the handler parameter is appended directly as
        // the first query field.
        StringBuilder url = new StringBuilder(URLS.TATAERAAPI_URL);
        url.append("h=QueryTingliDailyIndexHandler");
        Map<String, Object> fields = new HashMap<String, Object>();
        handle(url.toString(), fields, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<TataActicleMenu> datas = new ArrayList<TataActicleMenu>();
                try {
                    Map<String, Object> data = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    datas = ReflectionUtil.fillMapByReflect(TataActicleMenu.class, data);

                } catch (Exception e) {
                    // On a parse failure the empty list is returned and the save below is skipped,
                    // so a bad response never overwrites the previous cache.
                    return datas;
                }
                try {
                    // Wrapped separately so a failing cache write still returns the parsed data.
                    TataDataMan.getDataMan().saveNewDailyCache("dailyindex", datas);
                } catch (Exception e) {
                    // caching failures are ignored
                }
                return datas;
            }
        });
    }

    /**
     * Writes the same listenradio_article_daily key as listDailyRadioActicle, so whichever of the
     * two responses arrives last is what loadRadioDailyCache returns.
     */
    public void listDailyTingliActicle(HttpModuleHandleListener listener) {
        StringBuilder url = new StringBuilder(URLS.TATAERAAPI_URL);
        url.append("h=QueryTingliRadioDailyActicleHandler");
        Map<String, Object> fields = new HashMap<String, Object>();
        handle(url.toString(), fields, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<ListenActicle> datas = new ArrayList<ListenActicle>();
                try {
                    Map<String, Object> data = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    datas = ReflectionUtil.fillMapByReflect(ListenActicle.class, data);

                } catch (Exception e) {
                    return datas;
                }
                try {
                    saveRadioDailyCache(datas);
                } catch (Exception e) {
                }
                return datas;
            }
        });
    }

    /**
     * Reads what saveTingliListenCourseIndexCache stored; no saved JSON gives a new empty list.
     */
    public List<TataActicleMenu> loadTingliListenCourseIndex() {
        String json = getPref("etata_article_tingli_course_index", "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<TataActicleMenu>();
        } else {
            // The cache holds only the bare JSON array, so it is put back under the datas key to
            // give fillMapByReflect the same map shape the converters pass it.
            List<Map<String, Object>> caches = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("datas", caches);
            List<TataActicleMenu> datas = ReflectionUtil.fillMapByReflect(TataActicleMenu.class, data);
            return datas;
        }
    }


    /**
     * code is appended to the URL as is and also chosen as the suffix of the etata_article_daily_
     * cache key, one key per category.
     */
    public void listTingliIndexByCategory(final String code, HttpModuleHandleListener listener) {
        StringBuilder url = new StringBuilder(URLS.TATAERAAPI_URL);
        url.append("h=QueryTingliByCategoryHandler").append("&code=").append(code);
        Map<String, Object> fields = new HashMap<String, Object>();
        handle(url.toString(), fields, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<TataActicle> datas = new ArrayList<TataActicle>();
                try {
                    Map<String, Object> data = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    datas = ReflectionUtil.fillMapByReflect(TataActicle.class, data);

                } catch (Exception e) {
                    return datas;
                }
                try {
                    saveDailyCacheByCategory(code, datas);
                } catch (Exception e) {
                }
                return datas;
            }
        });
    }

    /**
     * Writes synchronously on whatever thread the converter runs on, replacing any earlier list
     * for this code.
     */
    public void saveDailyCacheByCategory(String code, List<TataActicle> datas) {
        String json = ETMan.getMananger().getGson().toJson(datas);
        savePref("etata_article_daily_" + code, json);
    }

    public void listTingliCourseIndex(HttpModuleHandleListener listener) {
        StringBuilder url = new StringBuilder(URLS.TATAERAAPI_URL);
        url.append("h=QueryTingliListenCourseIndexHandler");
        Map<String, Object> fields = new HashMap<String, Object>();
        handle(url.toString(), fields, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<TataActicleMenu> datas = new ArrayList<TataActicleMenu>();
                try {
                    Map<String, Object> data = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    datas = ReflectionUtil.fillMapByReflect(TataActicleMenu.class, data);

                } catch (Exception e) {
                    return datas;
                }
                try {
                    saveTingliListenCourseIndexCache(datas);
                } catch (Exception e) {
                }
                return datas;
            }
        });
    }

    public void saveTingliListenCourseIndexCache(List<TataActicleMenu> datas) {
        String json = ETMan.getMananger().getGson().toJson(datas);
        savePref("etata_article_tingli_course_index", json);
    }

    /**
     * Caches the raw response text instead of the converted list, and returns a map with the
     * radios under datas rather than a bare list.
     */
    public void listTingliIndex(HttpModuleHandleListener listener) {
        StringBuilder url = new StringBuilder(URLS.TATAERAAPI_URL);
        url.append("&h=QueryTingliRadioMallHandler");
        Map<String, Object> fields = new HashMap<String, Object>();
        handle(url.toString(), fields, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(final String json) {
                Map<String, Object> data = new HashMap<String, Object>();
                try {
                    // If parsing throws, the background save is never started and the empty map is
                    // returned.
                    data.put("datas", ReflectionUtil.fillMapByReflect(Radio.class, ETMan.getMananger().getGson().fromJson(json, HashMap.class)));
                    // The raw JSON is final so the background task can capture it; the save runs
                    // off the converter's thread.
                    ThreadHelper.run(new ThreadHelper.BackThreadListener() {
                        @Override
                        public void background() {
                            savePref("radio_mall_index_cache", json);
                        }
                    });
                } catch (Exception e) {
                }
                return data;
            }
        });
    }

    /**
     * Category index is parsed but never cached; any exception leaves the empty list as the
     * result.
     */
    public void listCategoryIndex(HttpModuleHandleListener listener) {
        StringBuilder url = new StringBuilder(URLS.TATAERAAPI_URL);
        url.append("&h=QueryVoaListenCategoryIndexHandler");
        Map<String, Object> fields = new HashMap<String, Object>();
        handle(url.toString(), fields, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(final String json) {
                List<ListenCategoryItem> datas = new ArrayList<ListenCategoryItem>();
                try {
                    datas = ReflectionUtil.fillMapByReflect(ListenCategoryItem.class, ETMan.getMananger().getGson().fromJson(json, HashMap.class));
                } catch (Exception e) {
                }
                return datas;
            }
        });
    }

    /**
     * Stored through this class's asynchronous saveNewDailyCache under code voa_top, that is key
     * etata_article_newdaily_voa_top.
     */
    public void listVoaTop(HttpModuleHandleListener listener) {
        StringBuilder url = new StringBuilder(URLS.TATAERAAPI_URL);
        url.append("h=QueryVoaTopHandler");
        Map<String, Object> fields = new HashMap<String, Object>();
        handle(url.toString(), fields, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<TataActicleMenu> datas = new ArrayList<TataActicleMenu>();
                try {
                    Map<String, Object> data = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    datas = ReflectionUtil.fillMapByReflect(TataActicleMenu.class, data);

                } catch (Exception e) {
                    return datas;
                }
                try {
                    saveNewDailyCache("voa_top", datas);
                } catch (Exception e) {
                }
                return datas;
            }
        });
    }

    /**
     * Reads the list saveNewDailyCache wrote for code, for example voa_top reads
     * etata_article_newdaily_voa_top; an unsaved code yields an empty list.
     */
    public List<TataActicleMenu> loadNewDailyCache(String code) {
        String json = getPref("etata_article_newdaily_" + code, "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<TataActicleMenu>();
        } else {
            List<Map<String, Object>> caches = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("datas", caches);
            List<TataActicleMenu> datas = ReflectionUtil.fillMapByReflect(TataActicleMenu.class, data);
            return datas;
        }

    }

    /**
     * Serializes and writes on a background thread, so an immediate loadNewDailyCache for the same
     * code can still return the older value.
     */
    public void saveNewDailyCache(final String code, final List<TataActicleMenu> datas) {
        ThreadHelper.run(new ThreadHelper.BackThreadListener() {
            @Override
            public void background() {
                String json = ETMan.getMananger().getGson().toJson(datas);
                savePref("etata_article_newdaily_" + code, json);

            }
        });
    }

    public void listDailyRadioActicle(HttpModuleHandleListener listener) {
        StringBuilder url = new StringBuilder(URLS.TATAERAAPI_URL);
        url.append("h=QueryListenRadioVoaDailyActicleHandler");
        Map<String, Object> fields = new HashMap<String, Object>();
        handle(url.toString(), fields, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<ListenActicle> datas = new ArrayList<ListenActicle>();
                try {
                    Map<String, Object> data = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    datas = ReflectionUtil.fillMapByReflect(ListenActicle.class, data);

                } catch (Exception e) {
                    return datas;
                }
                try {
                    saveRadioDailyCache(datas);
                } catch (Exception e) {
                }
                return datas;
            }
        });
    }

    public List<ListenActicle> loadRadioDailyCache() {
        String json = getPref("listenradio_article_daily", "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<ListenActicle>();
        } else {
            List<Map<String, Object>> caches = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("datas", caches);
            List<ListenActicle> datas = ReflectionUtil.fillMapByReflect(ListenActicle.class, data);
            return datas;
        }
    }

    /**
     * Shared by both daily radio fetches; serializes the whole list and replaces the previous
     * value.
     */
    public void saveRadioDailyCache(List<ListenActicle> datas) {
        String json = ETMan.getMananger().getGson().toJson(datas);
        savePref("listenradio_article_daily", json);

    }

    /**
     * Unlike the other queries, sends its inputs as name/value pairs rather than an empty map.
     */
    public void queryTataMenuByKeywords(String keyword, int page, HttpModuleHandleListener listener) {
        StringBuilder url = new StringBuilder(URLS.TATAERAAPI_URL);
        url.append("h=QueryTataMenuByKeywordHandler");
        List<NameValuePair> fields = new ArrayList<NameValuePair>();
        try {
            // The keyword is percent-encoded before being added as k; UTF-8 is a charset every
            // Java platform must support, so the catch below is not reached in practice.
            fields.add(new BasicNameValuePair("k", URLEncoder.encode(keyword, "utf-8")));
            fields.add(new BasicNameValuePair("page", String.valueOf(page)));
        } catch (UnsupportedEncodingException e) {
        }
        handle(url.toString(), fields, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                // Search results are not cached; a parse failure returns an empty list.
                List<TataActicle> datas = new ArrayList<TataActicle>();
                try {
                    Map<String, Object> data = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    datas = ReflectionUtil.fillMapByReflect(TataActicle.class, data);

                } catch (Exception e) {
                }

                return datas;
            }
        });
    }


    /**
     * Restores the favourite ids saved by addFavor and removeFavor; an empty preference, as
     * written by clearFavorRadio, leaves favors as it is.
     */
    public void loadRadioQueue() {
        String lastRadioQueue = getPref("tingshu_article_favor", "");
        if (!TextUtils.isEmpty(lastRadioQueue)) {
            // Gson with the raw List type turns the JSON array of strings back into String
            // elements, so contains and remove keep working on ids.
            favors = ETMan.getMananger().getGson().fromJson(lastRadioQueue, List.class);
        }
    }

    public boolean isFavor(String tataId) {
        if (favors.contains(tataId)) {
            return true;
        }
        return false;
    }

    /**
     * Removing an id that is not present changes nothing but still rewrites the preference.
     */
    public void removeFavor(String id) {
        favors.remove(id);
        savePref("tingshu_article_favor", ETMan.getMananger().getGson().toJson(favors));
    }

    /**
     * Walks favors from the end so the most recently added id comes first; ids with no article
     * saved under tingshu_article_ plus the id are skipped.
     */
    public List<TataActicle> listFavors() {
        List<TataActicle> list = new ArrayList<TataActicle>();
        for (int i = favors.size() - 1; i >= 0; i--) {
            String json = getPref("tingshu_article_" + favors.get(i), "");
            if (!TextUtils.isEmpty(json)) {
                list.add(ETMan.getMananger().getGson().fromJson(json, TataActicle.class));
            }
        }
        return list;
    }

    public int listFavorRadioSize() {
        return favors.size();
    }

    /**
     * Saves an empty string instead of an empty JSON array; loadRadioQueue treats that as nothing
     * saved.
     */
    public void clearFavorRadio() {
        savePref("tingshu_article_favor", "");
        favors.clear();
    }

    /**
     * Removing an existing copy first keeps each id once and moves a repeated favourite to the
     * end, making it first in listFavors.
     */
    public void addFavor(String id) {
        if (favors.contains(id)) {
            favors.remove(id);
        }
        favors.add(id);
        savePref("tingshu_article_favor", ETMan.getMananger().getGson().toJson(favors));
    }

    /**
     * Stores the article under the per-id key that listFavors reads, so a favourite only appears
     * there once this has been called for its id.
     */
    public void saveTingshuMenu(TataActicle tataActicle, String id) {
        String json = ETMan.getMananger().getGson().toJson(tataActicle);
        savePref("tingshu_article_" + id, json);
    }

    /**
     * Menu types are cached synchronously through saveTataMenuTypes; loadTataMenuTypes reads them
     * back.
     */
    public void listTataMenuTypes(HttpModuleHandleListener listener) {
        StringBuilder url = new StringBuilder(URLS.TATAERAAPI_URL);
        url.append("h=QueryTingShuLevelMenuHandler");
        Map<String, Object> fields = new HashMap<String, Object>();
        handle(url.toString(), fields, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<TataMenuType> datas = new ArrayList<TataMenuType>();
                try {
                    Map<String, Object> data = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    datas = ReflectionUtil.fillMapByReflect(TataMenuType.class, data);

                } catch (Exception e) {
                    return datas;
                }
                try {
                    saveTataMenuTypes(datas);
                } catch (Exception e) {
                }
                return datas;
            }
        });
    }

    /**
     * code selects the category both in the request URL and in the tatamenu_types_ cache key.
     */
    public void listTataActicleByTypes(final String code, final HttpModuleHandleListener listener) {
        StringBuilder url = new StringBuilder(URLS.TATAERAAPI_URL);
        url.append("h=QueryTingShuActicleByTypeHandler").append("&code=").append(code);
        Map<String, Object> fields = new HashMap<String, Object>();
        handle(url.toString(), fields, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<TataActicle> datas = new ArrayList<TataActicle>();
                try {
                    Map<String, Object> data = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    datas = ReflectionUtil.fillMapByReflect(TataActicle.class, data);

                } catch (Exception e) {
                    Log.w("tingshudataman", e);
                    return datas;
                }
                // datas is reassigned above, so a final copy is needed for the anonymous
                // background task to capture it.
                final List<TataActicle> savedActicles = datas;
                try {
                    // The write runs on a background thread; the catch only covers scheduling
                    // failures, not errors inside saveTataMenuByCategory.
                    ThreadHelper.run(new ThreadHelper.BackThreadListener() {
                        @Override
                        public void background() {
                            saveTataMenuByCategory(code, savedActicles);
                        }
                    });
                } catch (Exception e) {
                    Log.w("tingshudataman", e);
                }
                return datas;
            }
        });
    }

    public void saveTataMenuByCategory(String code, List<TataActicle> datas) {
        String json = ETMan.getMananger().getGson().toJson(datas);
        savePref("tatamenu_types_" + code, json);
    }

    /**
     * Reads the list saveTataMenuByCategory wrote for code; an unsaved code yields an empty list.
     */
    public List<TataActicle> loadTataMenuByCategory(String code) {
        String json = getPref("tatamenu_types_" + code, "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<TataActicle>();
        } else {
            List<Map<String, Object>> caches = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("datas", caches);
            List<TataActicle> datas = ReflectionUtil.fillMapByReflect(TataActicle.class, data);
            return datas;
        }
    }


    /**
     * An empty or missing tingshu_tatamenu_types preference gives a new empty list rather than
     * null.
     */
    public List<TataMenuType> loadTataMenuTypes() {
        String json = getPref("tingshu_tatamenu_types", "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<TataMenuType>();
        } else {
            List<Map<String, Object>> caches = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("datas", caches);
            List<TataMenuType> datas = ReflectionUtil.fillMapByReflect(TataMenuType.class, data);
            return datas;
        }
    }

    public void saveTataMenuTypes(List<TataMenuType> datas) {
        String json = ETMan.getMananger().getGson().toJson(datas);
        savePref("tingshu_tatamenu_types", json);
    }

}
