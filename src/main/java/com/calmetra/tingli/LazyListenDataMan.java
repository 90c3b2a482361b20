/*
 * Fetches listening-course data from a single HTTP API and keeps copies in shared preferences so
 * screens can show it without the network. It also holds quiz answers in memory and a persisted
 * list of favourites. Each list or query method builds a URL and passes it to the inherited handle
 * together with a converter, which turns the response JSON into model objects through Gson and
 * ReflectionUtil. Most converters then write a cache that a matching load method reads back.
 * Favourites are stored as an ordered list of codes plus one article JSON per code, written by
 * saveTingshuMenu.
 */
package com.calmetra.tingli;

import android.text.TextUtils;
import android.util.Log;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.EncryptUtil;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.ebase.basic.TataDataMan;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.ebase.data.TataActicleMenu;
import com.tormevex.ebase.data.TataMenuType;
import com.tormevex.readfollow.FollowRead;
import com.tormevex.readfollow.FollowReadDataMan;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class LazyListenDataMan extends SuperDataMan {

    /**
     * Synchronized so only one instance is ever built, and loadRadioQueue runs exactly once at
     * that point, so favors reflects preferences from the first call onward.
     */
    public static synchronized LazyListenDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new LazyListenDataMan();
            dataMan.loadRadioQueue();
        }
        return dataMan;
    }

    private LazyListenDataMan() {
    }


    /**
     * Keyed first by source and then by position; each array holds the given answer at index 0 and
     * the correct answer at index 1. It lives in memory only and is gone when the process ends.
     */
    private Map<String, Map<Integer, String[]>> answerMap = new HashMap<String, Map<Integer, String[]>>();

    /**
     * Returns an empty string when either the source or the position has no entry; otherwise it
     * returns only the given answer, never the stored correct one.
     */
    public String getAnswer(String source, int pos) {
        Map<Integer, String[]> hmap = answerMap.get(source);
        if (hmap == null) {
            return "";
        }
        String[] ans = hmap.get(pos);
        if (ans == null) {
            return "";
        } else {
            return ans[0];
        }
    }

    /**
     * A new position gets a fresh two-element array; an existing one is reused. The two
     * assignments after the check overwrite both slots in either case, so the last call for a
     * source and position wins.
     */
    public void putAnwser(String source, int pos, String answer, String correct) {
        Map<Integer, String[]> hmap = answerMap.get(source);
        if (hmap == null) {
            hmap = new HashMap<Integer, String[]>();
            answerMap.put(source, hmap);
        }
        String[] ans = hmap.get(pos);
        if (ans == null) {
            ans = new String[]{answer, correct};
            hmap.put(pos, ans);
        }
        ans[0] = answer;
        ans[1] = correct;
    }

    public void listFollowReads(String id, String source, HttpModuleHandleListener listener) {
        String url = "http://listen.example/api/api.s?" + "h=QueryFollowReadWithBlankHandler&id=" + id + "&source=" + source;
        List<FollowRead> cacheList = FollowReadDataMan.getDataMan().loadFollowReads(id, source);
        // With cached rows, the caller receives them at once and its listener is swapped for an
        // empty one, so the caller is called back once and the network result only refreshes the
        // cache. With an empty cache, the caller waits for the network result instead.
        if (cacheList.size() > 0) {
            listener.onComplete(url, cacheList);
            // cached data was already delivered; the request only refreshes the cache
            listener = new HttpModuleHandleListener() {
                @Override
                public void onFail(Object sender, String msg) {

                }

                @Override
                public void onComplete(Object sender, Object obj) {

                }
            };
        }
        // Final copies for the anonymous converter, which saves the fetched rows under this same
        // id and source pair.
        final String fid = id;
        final String fsource = source;
        handle(url, new HashMap(), listener, new IHttpJsonConvert() {
            @Override
            public List<FollowRead> convert(String json) {
                List list = new ArrayList();
                try {
                    list = ReflectionUtil.fillMapByReflect(FollowRead.class, ETMan.getMananger().getGson().fromJson(json, HashMap.class));
                    if (list != null) {
                        for (Object obj : list) {
                            FollowRead fra = (FollowRead) obj;
                            String content = fra.getContent();
                            // Non-empty content arrives Base64-encoded and encrypted, and is
                            // replaced in place with the decrypted text before saving, so the
                            // cache holds plain text; empty content is left unchanged.
                            if (!TextUtils.isEmpty(content)) {
                                fra.setContent(EncryptUtil.decrypt(EncryptUtil.decodeBase64(content)));
                            }
                        }
                    }
                    FollowReadDataMan.getDataMan().saveFollowReads(list, fid, fsource);
                } catch (Exception e) {
                }
                return list;
            }
        });
    }

    /**
     * Only the first menu in the response is used. Its articles are returned and also saved under
     * code on a background thread, where loadTataMenuByCategory can read them back.
     */
    public void listLazyListenCategoryByCode(final String code, HttpModuleHandleListener listener) {
        String url = "http://listen.example/api/api.s?" + "h=QueryLazyListenCategoryHandler&code=" + code;
        handle(url, new HashMap(), listener, new IHttpJsonConvert() {
            @Override
            public List<TataActicle> convert(String json) {
                List jsonmap;
                try {
                    jsonmap = ReflectionUtil.fillMapByReflect(TataActicleMenu.class, ETMan.getMananger().getGson().fromJson(json, HashMap.class));
                    List<TataActicle> acticles = new ArrayList<TataActicle>();
                    if (jsonmap != null && jsonmap.size() > 0) {
                        TataActicleMenu menu = (TataActicleMenu) jsonmap.get(0);
                        acticles = menu.getActicles();
                        final List<TataActicle> tacticles = acticles;
                        ThreadHelper.run(new ThreadHelper.BackThreadListener() {
                            @Override
                            public void background() {
                                saveTataMenuByCategory(code, tacticles);
                            }
                        });
                    }
                    return acticles;
                } catch (Exception e) {
                }
                // Reached only when parsing threw; an empty list is returned instead.
                return new ArrayList<TataActicle>();
            }
        });
    }

    /**
     * A parse failure returns the empty list without touching the cache. A save failure is
     * ignored, and the parsed list is still returned. The cache key is passed to TataDataMan
     * rather than kept here.
     */
    public void listLazyListenIndex(HttpModuleHandleListener listener) {
        String url = "http://listen.example/api/api.s?" + "h=QueryLazyListenIndexHandler";
        handle(url, new HashMap(), listener, new IHttpJsonConvert() {
            @Override
            public List<TataActicleMenu> convert(String json) {
                List jsonmap = new ArrayList<TataActicleMenu>();
                try {
                    jsonmap = ReflectionUtil.fillMapByReflect(TataActicleMenu.class, ETMan.getMananger().getGson().fromJson(json, HashMap.class));
                } catch (Exception e) {
                    return jsonmap;
                }
                try {
                    TataDataMan.getDataMan().saveNewDailyCache("lazyindex", jsonmap);
                } catch (Exception e) {
                }
                return jsonmap;
            }
        });
    }

    /**
     * The keyword is URL-encoded as UTF-8 and sent with the page number as a name/value list
     * rather than a map. UTF-8 is always supported by Java, so the catch is not reached in
     * practice.
     */
    public void queryTataMenuByKeywords(String key, int page, HttpModuleHandleListener listener) {
        String url = "http://listen.example/api/api.s?" + "h=QueryTataMenuByKeywordHandler";
        List params = new ArrayList();
        try {
            params.add(new BasicNameValuePair("k", URLEncoder.encode(key, "utf-8")));
            params.add(new BasicNameValuePair("page", String.valueOf(page)));
        } catch (UnsupportedEncodingException e) {
        }

        handle(url, params, listener, new IHttpJsonConvert() {
            @Override
            public List<TataActicle> convert(String json) {
                List jsonmap = new ArrayList<TataActicle>();
                try {
                    jsonmap = ReflectionUtil.fillMapByReflect(TataActicle.class, ETMan.getMananger().getGson().fromJson(json, HashMap.class));
                } catch (Exception e) {
                }
                return jsonmap;
            }
        });
    }

    /**
     * Set once by getDataMan. favors holds favourite codes in insertion order, with the newest
     * last.
     */
    private static LazyListenDataMan dataMan;
    private List<String> favors = new ArrayList();

    /**
     * Replaces favors only when stored JSON exists. Gson parsed with List.class yields a plain
     * list, whose entries are strings because addFavor stored strings.
     */
    public void loadRadioQueue() {
        String json = getPref("tingshu_article_favor", "");
        if (!TextUtils.isEmpty(json)) {
            favors = ETMan.getMananger().getGson().fromJson(json, List.class);
        }
    }

    public boolean isFavor(String code) {
        return favors.contains(code);
    }

    public void removeFavor(String code) {
        favors.remove(code);
        savePref("tingshu_article_favor", ETMan.getMananger().getGson().toJson(favors));
    }

    /**
     * Walks the codes from last to first, so the newest favourite comes first. Codes with no
     * stored article JSON are skipped. For example, favors [a, b, c] with nothing saved for b
     * gives [c, a], which is shorter than listFavorRadioSize.
     */
    public List<TataActicle> listFavors() {
        List list = new ArrayList();
        for (int i = favors.size() - 1; i >= 0; i--) {
            String json = getPref("tingshu_article_" + favors.get(i), "");
            if (!TextUtils.isEmpty(json)) {
                TataActicle radio = ETMan.getMananger().getGson().fromJson(json, TataActicle.class);
                list.add(radio);
            }
        }
        return list;
    }

    public int listFavorRadioSize() {
        return favors.size();
    }

    /**
     * Only the ordered code list is cleared; the per-code article entries written by
     * saveTingshuMenu remain in preferences.
     */
    public void clearFavorRadio() {
        savePref("tingshu_article_favor", "");
        favors.clear();
    }

    /**
     * Removing an existing code first moves it to the end instead of duplicating it, so re-adding
     * marks it newest. For example, [a, b] plus a becomes [b, a].
     */
    public void addFavor(String code) {
        if (favors.contains(code)) {
            favors.remove(code);
        }
        favors.add(code);
        savePref("tingshu_article_favor", ETMan.getMananger().getGson().toJson(favors));
    }

    /**
     * Stores the article under its code; listFavors reads these entries back for codes held in
     * favors.
     */
    public void saveTingshuMenu(TataActicle radio, String favorCode) {
        String json = ETMan.getMananger().getGson().toJson(radio);
        savePref("tingshu_article_" + favorCode, json);
    }

    /**
     * Returns a map with datas holding article menus and tops holding navigation menus. The map is
     * empty when nothing is cached or when parsing throws before either is put.
     */
    public Map<String, Object> loadIndexCacheWithCategory() {
        String json = getPref("etingnovel_discovery_cache", "");
        Map<String, Object> jsonmap = new HashMap();
        if (!TextUtils.isEmpty(json)) {
            try {
                Map<String, Object> _jsonmap = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                List<TataActicleMenu> ljson = ReflectionUtil.fillMapByReflect(TataActicleMenu.class, _jsonmap);
                // The reflection helper reads the datas key, so tops is copied there to parse it
                // as navigation menus. The article menus were already read before this overwrite.
                _jsonmap.put("datas", _jsonmap.get("tops"));
                ReflectionUtil.fillMapByReflect(NavigationMenu.class, _jsonmap);
                List<NavigationMenu> listMenu = ReflectionUtil.fillMapByReflect(NavigationMenu.class, _jsonmap);
                jsonmap.put("datas", ljson);
                jsonmap.put("tops", listMenu);
            } catch (Exception e) {
            }
        }
        return jsonmap;
    }

    /**
     * Parses the response the same way as loadIndexCacheWithCategory. The raw JSON is saved
     * off-thread only after both parses succeed, so a response that throws never replaces the
     * cache.
     */
    public void listDiscoveryWithCategory(HttpModuleHandleListener listener) {
        String url = "http://listen.example/api/api.s?" + "&h=QueryETingNovelDiscoveryHandler";
        handle(url, new HashMap(), listener, new IHttpJsonConvert() {
            @Override
            public Map<String, Object> convert(final String json) {
                Map<String, Object> jsonmap = new HashMap();
                try {
                    Map<String, Object> _jsonmap = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    List<TataActicleMenu> ljson = ReflectionUtil.fillMapByReflect(TataActicleMenu.class, _jsonmap);
                    _jsonmap.put("datas", _jsonmap.get("tops"));
                    ReflectionUtil.fillMapByReflect(NavigationMenu.class, _jsonmap);
                    List<NavigationMenu> listMenu = ReflectionUtil.fillMapByReflect(NavigationMenu.class, _jsonmap);
                    jsonmap.put("datas", ljson);
                    jsonmap.put("tops", listMenu);
                    ThreadHelper.run(new ThreadHelper.BackThreadListener() {
                        @Override
                        public void background() {
                            savePref("etingnovel_discovery_cache", json);
                        }
                    });
                } catch (Exception e) {
                }
                return jsonmap;
            }
        });
    }

    /**
     * Saves the parsed menus rather than the raw JSON; loadMenus reads them back.
     */
    public void listTingShuMenus(HttpModuleHandleListener listener) {
        String url = "http://listen.example/api/api.s?" + "h=QueryTingShuNewMenuHandler";
        handle(url, new HashMap(), listener, new IHttpJsonConvert() {
            @Override
            public List<NavigationMenu> convert(String json) {
                List<NavigationMenu> jsonmap = new ArrayList();
                try {
                    jsonmap = ReflectionUtil.fillMapByReflect(NavigationMenu.class, ETMan.getMananger().getGson().fromJson(json, HashMap.class));
                } catch (Exception e) {
                    return jsonmap;
                }
                try {
                    saveMenus(jsonmap);
                } catch (Exception e) {
                }
                return jsonmap;
            }
        });
    }

    /**
     * The stored JSON is a bare array, so it is wrapped under datas for the reflection helper. If
     * nothing is stored, or the result is null or empty, four built-in categories are returned
     * instead, and these are not saved.
     */
    public List<NavigationMenu> loadMenus() {
        String json = getPref("tingshu_menus", "");
        List<NavigationMenu> jsonmap = new ArrayList<NavigationMenu>();
        if (!TextUtils.isEmpty(json)) {
            List<Object> sjson = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> _jsonmap = new HashMap<String, Object>();
            _jsonmap.put("datas", sjson);
            jsonmap = ReflectionUtil.fillMapByReflect(NavigationMenu.class, _jsonmap);
        }
        if (jsonmap == null || jsonmap.size() < 1) {
            if (jsonmap == null) {
                jsonmap = new ArrayList<NavigationMenu>();
            }
            NavigationMenu shuchong = new NavigationMenu();
            shuchong.setCategory("书虫");
            shuchong.setCode("tingshu_shuchong");
            jsonmap.add(shuchong);
            NavigationMenu duwu = new NavigationMenu();
            duwu.setCategory("有声读物");
            duwu.setCode("tingshu_duwu");
            jsonmap.add(duwu);
            NavigationMenu ted = new NavigationMenu();
            ted.setCategory("TED演讲");
            ted.setCode("tingshu_ted");
            jsonmap.add(ted);
            NavigationMenu mingren = new NavigationMenu();
            mingren.setCategory("名人传记");
            mingren.setCode("tingshu_mingrenzhuanji");
            jsonmap.add(mingren);
        }
        return jsonmap;
    }

    public void saveMenus(List<NavigationMenu> menus) {
        savePref("tingshu_menus", ETMan.getMananger().getGson().toJson(menus));
    }

    /**
     * A parse failure returns the empty list and leaves the cache alone. Otherwise the types are
     * saved for loadTataMenuTypes, and a save failure is ignored.
     */
    public void listTataMenuTypes(HttpModuleHandleListener listener) {
        String url = "http://listen.example/api/api.s?" + "h=QueryTingShuLevelMenuHandler";
        handle(url, new HashMap(), listener, new IHttpJsonConvert() {
            @Override
            public List<TataMenuType> convert(final String json) {
                List<TataMenuType> jsonmap = new ArrayList();
                try {
                    jsonmap = ReflectionUtil.fillMapByReflect(TataMenuType.class, ETMan.getMananger().getGson().fromJson(json, HashMap.class));
                } catch (Exception e) {
                    return jsonmap;
                }
                try {
                    saveTataMenuTypes(jsonmap);
                } catch (Exception e) {
                }
                return jsonmap;
            }
        });
    }

    /**
     * Parsed articles are saved off-thread under code. Failures are logged, and the converter
     * returns the empty list or whatever had been parsed.
     */
    public void listTataActicleByTypes(final String code, HttpModuleHandleListener listener) {
        String url = "http://listen.example/api/api.s?" + "h=QueryTingShuActicleByTypeHandler&code=" + code;
        handle(url, new HashMap(), listener, new IHttpJsonConvert() {
            @Override
            public List<TataActicle> convert(String json) {
                List<TataActicle> jsonmap = new ArrayList();
                try {
                    jsonmap = ReflectionUtil.fillMapByReflect(TataActicle.class, ETMan.getMananger().getGson().fromJson(json, HashMap.class));
                    final List<TataActicle> tacticles = jsonmap;
                    ThreadHelper.run(new ThreadHelper.BackThreadListener() {
                        @Override
                        public void background() {
                            saveTataMenuByCategory(code, tacticles);
                        }
                    });

                } catch (Exception e) {
                    Log.w("tingshudataman", e);
                }
                return jsonmap;
            }
        });
    }

    /**
     * The key is a fixed prefix plus code. Both listLazyListenCategoryByCode and
     * listTataActicleByTypes write through here, so for the same code the later call overwrites
     * the earlier one.
     */
    public void saveTataMenuByCategory(String code, List<TataActicle> acts) {
        String json = ETMan.getMananger().getGson().toJson(acts);
        savePref("tatamenu_types_" + code, json);
    }

    /**
     * Returns an empty list when nothing is stored. Otherwise the stored bare array is wrapped
     * under datas, the key the reflection helper reads.
     */
    public List<TataActicle> loadTataMenuByCategory(String code) {
        String json = getPref("tatamenu_types_" + code, "");
        List<TataActicle> jsonmap;
        if (TextUtils.isEmpty(json)) {
            jsonmap = new ArrayList();
        } else {

            List<Object> sjson = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> _jsonmap = new HashMap<String, Object>();
            _jsonmap.put("datas", sjson);
            jsonmap = ReflectionUtil.fillMapByReflect(TataActicle.class, _jsonmap);
        }
        return jsonmap;
    }

    /**
     * Same wrapping as loadTataMenuByCategory, here for the types written by saveTataMenuTypes.
     */
    public List<TataMenuType> loadTataMenuTypes() {
        String json = getPref("tingshu_tatamenu_types", "");
        List<TataMenuType> jsonmap;
        if (TextUtils.isEmpty(json)) {
            jsonmap = new ArrayList();
        } else {
            List<Object> sjson = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> _jsonmap = new HashMap<String, Object>();
            _jsonmap.put("datas", sjson);
            jsonmap = ReflectionUtil.fillMapByReflect(TataMenuType.class, _jsonmap);
        }
        return jsonmap;
    }

    public void saveTataMenuTypes(List<TataMenuType> menutypes) {
        savePref("tingshu_tatamenu_types", ETMan.getMananger().getGson().toJson(menutypes));
    }
}
