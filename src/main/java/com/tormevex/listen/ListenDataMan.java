/*
 * Keeps the listening feature's local state and fetches its data from the server. Favorite ids,
 * downloaded ids and first-listen history sit in static lists that the singleton accessor loads
 * once; every change writes the whole list back to preferences as JSON. Each favorited or
 * downloaded article's full JSON is stored under its own per-id preference key, and both list
 * views rebuild articles from that key. Article text is cached as JSON files in a directory on
 * external storage, while daily, per-menu and menu-metadata results are cached in preferences.
 * Every remote query goes through the inherited handle call with a converter that turns the
 * response text into model objects, and changed favorite and download id lists are pushed back to
 * the server.
 */
package com.tormevex.listen;

import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.tormevex.base.ETApplication;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.EncryptUtil;
import com.tormevex.base.util.NumberUtil;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.ListenCategoryItem;
import com.tormevex.ebase.data.ListenMenu;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Callers reach the one shared instance through getListenDataMan; the private constructor ensures
 * the id and history lists are loaded exactly once before use.
 */
public class ListenDataMan extends SuperDataMan {

    /**
     * Created lazily on the first getListenDataMan call and never reset afterwards.
     */
    private static ListenDataMan listenDataMan = null;

    /**
     * Built once when the class loads, from the external storage root; the article cache files and
     * checkCacheBase all use this directory.
     */
    public static final String LISTEN_PATH = Environment.getExternalStorageDirectory().getPath() + "/tatatimes/duoting/listen";

    /**
     * Favorite article ids stored as decimal strings in the order they were added. Every lookup
     * converts a numeric id with String.valueOf, so an entry stored in another form, such as
     * "012", would never match.
     */
    private static List<String> favorListens = new ArrayList<String>();

    /**
     * Downloaded article ids as decimal strings, kept in insertion order and persisted under
     * "listen_article_downloads" after each change.
     */
    private static List<String> downloadListens = new ArrayList<String>();

    /**
     * One entry per distinct article id, appended when it is first listened to, so list order is
     * chronological; listRecentListenDay walks it from the end on that basis.
     */
    private static List<HistoryStat> totalHistoryListens = new ArrayList<HistoryStat>();

    private ListenDataMan() {

    }

    /**
     * Synchronized so two threads cannot both see null and build or load the lists twice. The
     * three loads run before the instance is returned, so no caller sees an instance whose lists
     * are not yet filled.
     */
    public synchronized static ListenDataMan getListenDataMan() {
        if (listenDataMan == null) {
            listenDataMan = new ListenDataMan();
            listenDataMan.loadFavorListens();
            listenDataMan.loadDownloadListens();
            listenDataMan.loadHistoryListens();
        }
        return listenDataMan;
    }

    /**
     * Parses the stored JSON array of ids and appends each one not already present. Because the
     * lists are static, skipping duplicates keeps repeated loading from doubling entries.
     * Malformed JSON or a non-string element throws, and the catch below leaves whatever was
     * appended before the failure.
     */
    private void loadDownloadListens() {
        String temp = getPref("listen_article_downloads", "[]");
        try {
            List<String> ori = (ArrayList) ETMan.getMananger().getGson().fromJson(temp, List.class);
            for (String b : ori) {
                if (downloadListens.contains(b)) continue;
                downloadListens.add(b);
            }
        } catch (Exception e) {
        }
    }

    public int getDownloadListenSize() {
        return downloadListens.size();
    }

    /**
     * Sums the byte length of the article's downloaded mp3 (zero if the file is absent) and
     * converts it to megabytes using 1000, not 1024. For example, 2,500,000 bytes gives 2.5, which
     * is formatted by NumberUtil.getDiskSize and followed by "MB".
     */
    public String getDownloadListenDiskSizeStr(ListenActicle act) {
        double size = 0;
        File f = new File(FileDownload.getFile(act.getMp3path()));
        if (f.exists()) {
            size += f.length();
        }

        // The division is done in double, so this is zero only when no bytes were counted, that
        // is, the file is missing or empty; in that case the label is blank instead of a zero
        // size.
        if ((size / 1000) / 1000 == 0) {
            return "";
        } else {
            return NumberUtil.getDiskSize((size / 1000) / 1000) + "MB";
        }
    }

    /**
     * Same conversion as the single-article version, summed over every article listDownloadListen
     * can rebuild. Unlike that version, it always returns a label, giving the zero-size formatting
     * when nothing exists on disk.
     */
    public String getDownloadListenDiskSizeStr() {
        double size = 0;
        List<ListenActicle> listenActicles = listDownloadListen();
        for (ListenActicle act : listenActicles) {
            File f = new File(FileDownload.getFile(act.getMp3path()));
            if (f.exists()) {
                size += f.length();
            }
        }
        return NumberUtil.getDiskSize((size / 1000) / 1000) + "MB";
    }

    /**
     * Compares by the decimal string of the id, matching how saveDownloadListen stores it.
     */
    public boolean containDownloadListen(ListenActicle act) {
        return (downloadListens.contains(String.valueOf(act.getId())));
    }

    /**
     * Order matters here: the id list is persisted first, then the article JSON is written under
     * the shared per-id key that listDownloadListen reads back, and only then is the full id list
     * pushed to the server. Saving an article already in the list still rewrites its JSON and
     * triggers the push.
     */
    public void saveDownloadListen(ListenActicle act) {
        if (!containDownloadListen(act)) {
            downloadListens.add(String.valueOf(act.getId()));
        }
        savePref("listen_article_downloads", ETMan.getMananger().getGson().toJson(downloadListens));

        saveFavorListenActicle(act);
        transferDownloadListens();
    }

    /**
     * Only the id is removed and the list persisted; the article's per-id JSON stays in
     * preferences, and nothing is sent to the server here.
     */
    public void removeDownloadListen(ListenActicle act) {
        downloadListens.remove(String.valueOf(act.getId()));
        savePref("listen_article_downloads", ETMan.getMananger().getGson().toJson(downloadListens));
    }

    /**
     * Clears only the id list and its preference; per-article JSON and mp3 files on disk are not
     * touched, and no server push follows.
     */
    public void removeAllDownloadListen() {
        downloadListens.clear();
        savePref("listen_article_downloads", ETMan.getMananger().getGson().toJson(downloadListens));
    }

    /**
     * Rebuilds articles from the per-id JSON written by saveFavorListenActicle. Inserting at index
     * 0 reverses the order, so the most recently added download comes first. An id whose JSON is
     * missing reads as "", which Gson parses to null, so that id is skipped; malformed JSON is
     * skipped through the catch.
     */
    public List<ListenActicle> listDownloadListen() {
        List<ListenActicle> acts = new ArrayList<ListenActicle>();
        for (String id : downloadListens) {
            try {
                String temp = SuperDataMan.getPref("listen_article_favor_" + id, "");
                ListenActicle wd = ETMan.getMananger().getGson().fromJson(temp, ListenActicle.class);
                if (wd != null) acts.add(0, wd);
            } catch (JsonSyntaxException e) {
            }
        }
        return acts;
    }

    /**
     * Same append-without-duplicates load as loadDownloadListens, reading the favorite id list
     * from "listen_article_favor".
     */
    private void loadFavorListens() {
        String temp = getPref("listen_article_favor", "[]");
        try {
            List<String> ori = (ArrayList) ETMan.getMananger().getGson().fromJson(temp, List.class);
            for (String b : ori) {
                if (favorListens.contains(b)) continue;
                favorListens.add(b);
            }
        } catch (Exception e) {
        }
    }

    public int getFavorSize() {
        return favorListens.size();
    }

    /**
     * The per-id JSON is shared with the download list, so it is deleted only when the article is
     * not also downloaded; otherwise listDownloadListen would lose the entry. The updated id list
     * is then persisted and pushed to the server.
     */
    public void removeFavor(ListenActicle article) {
        if (!containDownloadListen(article)) SuperDataMan.removePref("listen_article_favor_" + article.getId());
        favorListens.remove(String.valueOf(article.getId()));
        savePref("listen_article_favor", ETMan.getMananger().getGson().toJson(favorListens));
        transferFavorListens();
    }

    public boolean containFavor(String id) {
        return favorListens.contains(id);
    }

    /**
     * Variant that takes a raw id string. It persists only when the id was present, and it neither
     * deletes the per-id article JSON nor pushes to the server.
     */
    public void removeFavor(String id) {
        if (containFavor(id)) {
            favorListens.remove(id);
            savePref("listen_article_favor", ETMan.getMananger().getGson().toJson(favorListens));
        }
    }

    public boolean containFavor(ListenActicle article) {
        return (favorListens.contains(String.valueOf(article.getId())));
    }

    /**
     * Flips membership, persists the id list and then writes the article JSON whichever way the
     * toggle went. Un-favoriting therefore leaves the JSON in place, which keeps a downloaded
     * article listable. The new list is then pushed to the server.
     */
    public void toggleFavor(ListenActicle article) {
        if (containFavor(article)) {
            favorListens.remove(String.valueOf(article.getId()));
        } else {
            favorListens.add(String.valueOf(article.getId()));
        }
        savePref("listen_article_favor", ETMan.getMananger().getGson().toJson(favorListens));

        saveFavorListenActicle(article);
        transferFavorListens();
    }

    /**
     * Rebuilds favorites from the shared per-id JSON, newest first because each entry is inserted
     * at index 0. Ids with missing or unparseable JSON are left out, so the result can be shorter
     * than getFavorSize.
     */
    public List<ListenActicle> listFavors() {
        List<ListenActicle> favors = new ArrayList<ListenActicle>();
        for (String id : favorListens) {
            try {
                String temp = SuperDataMan.getPref("listen_article_favor_" + id, "");
                ListenActicle wd = ETMan.getMananger().getGson().fromJson(temp, ListenActicle.class);
                if (wd != null) favors.add(0, wd);
            } catch (JsonSyntaxException e) {
            }
        }
        return favors;
    }

    /**
     * Advances the stored mode through the three values 0, 1 and 2 and wraps back to 0. For
     * example, a stored 2 becomes (2 + 1) % 3 = 0. The toast names the mode just selected, and the
     * new value is returned so the caller can update its display.
     */
    public int changePlayModelAndTip() {
        int currentModel = getPlayModel();
        int newModel = (currentModel + 1) % 3;
        savePref("listen_article_playmodel", Integer.valueOf(newModel));

        if (newModel == ListenPlayModel.MODEL_SINGLE_CIRCLE) {
            ToastUtils.show("切换到单曲循环模式");
        } else if (newModel == ListenPlayModel.MODEL_TABLE_CIRCLE) {
            ToastUtils.show("切换到列表循环模式");
        } else if (newModel == ListenPlayModel.MODEL_RANDOM_CIRCLE) {
            ToastUtils.show("切换到随机播放模式");
        }
        return newModel;
    }

    /**
     * When nothing has been stored yet, the list-loop mode is used.
     */
    public int getPlayModel() {
        return getPref("listen_article_playmodel", Integer.valueOf(ListenPlayModel.MODEL_TABLE_CIRCLE));
    }

    /**
     * Chooses the play-order strategy for the given current article and list from the stored mode.
     * Any stored value that matches none of the three constants falls back to the single-repeat
     * strategy.
     */
    public ListenPlayModel getCurrentPlayModel(ListenActicle actcile, List<ListenActicle> actcles) {
        ListenPlayModel listenPlayModel = null;
        int model = getPlayModel();
        if (model == ListenPlayModel.MODEL_SINGLE_CIRCLE) {
            listenPlayModel = new SingleCicyleListenPlayModel(actcile, actcles);
        } else if (model == ListenPlayModel.MODEL_TABLE_CIRCLE) {
            listenPlayModel = new CicyleListenPlayModel(actcile, actcles);
        } else if (model == ListenPlayModel.MODEL_RANDOM_CIRCLE) {
            listenPlayModel = new RandomListenPlayModel(actcile, actcles);
        } else {
            listenPlayModel = new SingleCicyleListenPlayModel(actcile, actcles);
        }
        return listenPlayModel;
    }


    /**
     * Writes under "listen_article_favor_" plus the id. Both favorites and downloads read this one
     * key, which is why removal code checks both lists before deleting it.
     */
    private void saveFavorListenActicle(ListenActicle article) {
        String temp = ETMan.getMananger().getGson().toJson(article);
        savePref("listen_article_favor_" + article.getId(), temp);
    }

    /**
     * Creates the cache directory, including missing parents, before any cache file is read or
     * written.
     */
    final void checkCacheBase() {
        File base = new File(LISTEN_PATH);
        if (!base.exists()) {
            base.mkdirs();
        }
    }

    /**
     * 清空所有缓存文件
     */
    public void deleteCache() {
        // Does nothing when the directory is absent or is not a directory.
        File base = new File(LISTEN_PATH);
        if (!base.exists() || !base.isDirectory()) {
            return;
        }
        File[] listfs = base.listFiles();
        // Removes only direct children; File.delete does not remove a subdirectory that still
        // holds files.
        for (File f : listfs) {
            f.delete();
        }
    }

    /**
     * Checks for a file directly inside the cache directory; the name is appended without any
     * validation.
     */
    public static boolean isExistFile(String name) {
        String path = LISTEN_PATH + "/" + name;
        return (new File(path)).exists();
    }

    public static String getFile(String name) {
        return LISTEN_PATH + "/" + name;
    }

    /**
     * Writes on a background thread so file I/O stays off the caller's thread. Articles that are
     * null or have no content are not cached, so every cache file that is written carries text.
     * The file is named "listen_" + id + ".txt", which getCacheListenActicle reads back.
     */
    public void saveCacheListenActicle(final ListenActicle acticle) {
        ThreadHelper.run(new ThreadHelper.BackThreadListener() {

            @Override
            public void background() {
                if (acticle == null) return;
                if (acticle.getContent() == null) return;
                checkCacheBase();
                String path = getFile("listen_" + acticle.getId() + ".txt");
                String temp = ETMan.getMananger().getGson().toJson(acticle);
                FileUtil.writeFileString(temp, path);
            }
        });
    }

    /**
     * Reads the file written by saveCacheListenActicle for this id. Any parse failure yields null,
     * which listArticle treats as a cache miss.
     */
    public ListenActicle getCacheListenActicle(Long id) {
        checkCacheBase();
        String path = getFile("listen_" + id + ".txt");
        String temp = FileUtil.getStrByFile(path);
        ListenActicle acticle = null;
        try {
            acticle = ETMan.getMananger().getGson().fromJson(temp, ListenActicle.class);
        } catch (Exception e) {

        }
        return acticle;
    }

    /**
     * All remote queries follow this pattern: handle sends the request and hands the response text
     * to the converter, and the converter's result goes to the listener. Here the response is
     * parsed into a generic map and filled into Topic objects, with any failure turning into an
     * empty list.
     */
    public void listTopics(HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://listen.example/api.s?&h=QueryRadioTopicHandler";
        Map params = new HashMap();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String temp) {
                List<Topic> datas = null;
                try {
                    Map dataMap = ETMan.getMananger().getGson().fromJson(temp, HashMap.class);
                    datas = ReflectionUtil.fillMapByReflect(Topic.class, dataMap);
                } catch (Exception e) {
                    datas = new ArrayList<Topic>();
                }
                return datas;
            }
        });
    }

    /**
     * Fetches the daily article list and, when parsing succeeds, also stores it as the daily cache
     * that loadDailyCache reads. A parse failure returns an empty list before the save step, so
     * the previous cache is kept.
     */
    public void listDailyActicle(HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://listen.example/api.s?h=QueryListenDailyActicleHandler";
        Map params = new HashMap();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String temp) {
                List<ListenActicle> datas = null;
                try {
                    Map dataMap = ETMan.getMananger().getGson().fromJson(temp, HashMap.class);
                    datas = ReflectionUtil.fillMapByReflect(ListenActicle.class, dataMap);
                } catch (Exception e) {
                    datas = new ArrayList<ListenActicle>();
                    return datas;
                }
                // A failure to save the cache is swallowed, so the listener still receives the
                // parsed list.
                try {
                    saveDailyCache(datas);
                } catch (Exception ex) {

                }
                return datas;
            }
        });
    }

    /**
     * Same flow as listDailyActicle, but for the radio daily list and its own cache key.
     */
    public void listDailyRadioActicle(HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://listen.example/api.s?h=QueryListenRadioDailyActicleHandler";
        Map params = new HashMap();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String temp) {
                List<ListenActicle> datas = null;
                try {
                    Map dataMap = ETMan.getMananger().getGson().fromJson(temp, HashMap.class);
                    datas = ReflectionUtil.fillMapByReflect(ListenActicle.class, dataMap);
                } catch (Exception e) {
                    datas = new ArrayList<ListenActicle>();
                    return datas;
                }
                try {
                    saveRadioDailyCache(datas);
                } catch (Exception ex) {

                }
                return datas;
            }
        });
    }

    /**
     * Fetches one page of articles for a topic. The topic id is concatenated into the query string
     * without encoding, so it must already be URL-safe.
     */
    public void listActicleByTopic(String topicId, int page, HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://listen.example/api.s?code=" + topicId + "&page=" + page + "&h=QueryTopicListenHandler";
        Map params = new HashMap();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String temp) {
                List<ListenActicle> datas = null;
                try {
                    Map dataMap = ETMan.getMananger().getGson().fromJson(temp, HashMap.class);
                    datas = ReflectionUtil.fillMapByReflect(ListenActicle.class, dataMap);
                } catch (Exception e) {
                    datas = new ArrayList<ListenActicle>();
                }
                return datas;
            }
        });
    }

    /**
     * Parses the menu's article list, caches it per menu, and then fills menu metadata from the
     * response's "data" object.
     */
    public void listActicleByMenu(final long menuId, HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://listen.example/api.s?menuId=" + menuId + "&h=QueryListenActicleHandler";
        Map params = new HashMap();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String temp) {
                List<ListenActicle> datas = null;
                try {
                    Map dataMap = ETMan.getMananger().getGson().fromJson(temp, HashMap.class);
                    datas = ReflectionUtil.fillMapByReflect(ListenActicle.class, dataMap);
                    Map data = (Map) dataMap.get("data");
                    // The per-menu cache is written before the metadata parsing, so a failure
                    // there returns an empty list to the listener but leaves this cache already
                    // updated.
                    ListenDataMan.getListenDataMan().saveCacheByMenu(menuId, datas);

                    ListenMenu menu = (ListenMenu) ReflectionUtil.fillObjectByReflect(ListenMenu.class, data);
                    // Metadata is stored only when it carries a non-empty menu name, so an
                    // incomplete response does not overwrite a saved menu.
                    if (menu != null && !TextUtils.isEmpty(menu.getMenuName())) {
                        saveListenMenu(menuId, menu);
                    }
                } catch (Exception e) {
                    datas = new ArrayList<ListenActicle>();
                }
                return datas;
            }
        });
    }

    /**
     * The keyword is URL-encoded with UTF-8 into the "k" parameter, and the page number goes in
     * the URL. If encoding failed the list would be sent without "k", although UTF-8 is always
     * available on Java.
     */
    public void listActicleByKeyword(String keyword, int page, HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://listen.example/api.s?h=QueryListenActicleByKeywordHandler&page=" + page;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            params.add(new BasicNameValuePair("k", URLEncoder.encode(keyword, "utf-8")));
        } catch (UnsupportedEncodingException ex) {
        }
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String temp) {
                List<ListenActicle> items = null;
                try {
                    Map dataMap = ETMan.getMananger().getGson().fromJson(temp, HashMap.class);
                    items = ReflectionUtil.fillMapByReflect(ListenActicle.class, dataMap);
                } catch (Exception e) {
                    items = new ArrayList<ListenActicle>();
                }

                return items;
            }
        });
    }


    /**
     * Radio counterpart of the keyword search; it takes no page argument, so only whatever the
     * server returns for the keyword comes back.
     */
    public void listRadioActicleByKeyword(String keyword, HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://listen.example/api.s?h=QueryListenRadioActicleByKeywordHandler";

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            params.add(new BasicNameValuePair("k", URLEncoder.encode(keyword, "utf-8")));
        } catch (UnsupportedEncodingException ex) {
        }
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String temp) {
                List<ListenActicle> items = null;
                try {
                    Map dataMap = ETMan.getMananger().getGson().fromJson(temp, HashMap.class);
                    items = ReflectionUtil.fillMapByReflect(ListenActicle.class, dataMap);
                } catch (Exception e) {
                    items = new ArrayList<ListenActicle>();
                }

                return items;
            }
        });
    }

    /**
     * Serves the article from the file cache when possible, calling the listener directly with the
     * id as key and without any network request. Otherwise the detail is fetched, its content
     * decoded and then cached for next time.
     */
    public void listArticle(final Long id, HttpModuleHandleListener httpModuleHandleListenerListener) {
        ListenActicle acticle = getCacheListenActicle(id);
        // A cached copy counts only when it has content and an id of at least 3; an article whose
        // id is below 3 is always fetched from the server.
        if (acticle != null && acticle.getContent() != null && acticle.getId() >= 3) {
            httpModuleHandleListenerListener.onComplete(id, acticle);
        } else {
            Map params = new HashMap();
            handle("http://listen.example/api.s?id=" + id + "&h=QueryDetailListenActicleHandler", params, httpModuleHandleListenerListener, new IHttpJsonConvert() {
                @Override
                public Object convert(String temp) {
                    ListenActicle acticle = null;
                    try {
                        Map dataMap = ETMan.getMananger().getGson().fromJson(temp, HashMap.class);
                        Map data = (Map) dataMap.get("data");
                        acticle = (ListenActicle) ReflectionUtil.fillObjectByReflect(ListenActicle.class, data);
                        // Content arrives Base64-encoded and encrypted; it is decoded and
                        // decrypted before caching, so cached files hold plain text. If the fill
                        // step returned null, the getContent call throws, and the catch below
                        // hands the listener null.
                        if (!TextUtils.isEmpty(acticle.getContent())) {
                            String decryptStr = EncryptUtil.decrypt(EncryptUtil.decodeBase64(acticle.getContent()));
                            acticle.setContent(decryptStr);
                        }
                        if (acticle != null) {
                            saveCacheListenActicle(acticle);
                        }
                    } catch (Exception e) {
                        acticle = null;
                    }
                    return acticle;
                }
            });
        }
    }


    /**
     * Returns an empty list when nothing is cached. The stored JSON array is placed under "datas"
     * so it has the same shape passed to fillMapByReflect for server responses.
     */
    public List<ListenActicle> loadDailyCache() {
        String tempStr = getPref("listen_article_daily", "");
        List<ListenActicle> acticles = new ArrayList<ListenActicle>();
        if (!TextUtils.isEmpty(tempStr)) {
            List<Map> maps = ETMan.getMananger().getGson().fromJson(tempStr, List.class);
            Map temp = new HashMap();
            temp.put("datas", maps);
            acticles = ReflectionUtil.fillMapByReflect(ListenActicle.class, temp);
        }
        return acticles;
    }

    /**
     * Same as loadDailyCache but reads the radio daily key written by saveRadioDailyCache.
     */
    public List<ListenActicle> loadRadioDailyCache() {
        String tempStr = getPref("listenradio_article_daily", "");
        List<ListenActicle> acticles = new ArrayList<ListenActicle>();
        if (!TextUtils.isEmpty(tempStr)) {
            List<Map> maps = ETMan.getMananger().getGson().fromJson(tempStr, List.class);
            Map temp = new HashMap();
            temp.put("datas", maps);
            acticles = ReflectionUtil.fillMapByReflect(ListenActicle.class, temp);
        }
        return acticles;
    }

    /**
     * Overwrites the whole cached daily list with Gson's JSON for the given articles.
     */
    public void saveDailyCache(List<ListenActicle> data) {
        savePref("listen_article_daily", ETMan.getMananger().getGson().toJson(data));
    }

    public void saveRadioDailyCache(List<ListenActicle> data) {
        savePref("listenradio_article_daily", ETMan.getMananger().getGson().toJson(data));
    }

    /**
     * Takes the menu id as a String while saveCacheByMenu takes a Long; both build the key by
     * concatenation, so "12" and 12L both map to "listen_article_bymenu_12".
     */
    public List<ListenActicle> loadCacheByMenu(String menuId) {
        String tempStr = getPref("listen_article_bymenu_" + menuId, "");
        List<ListenActicle> acticles = new ArrayList<ListenActicle>();
        if (!TextUtils.isEmpty(tempStr)) {
            List<Map> maps = ETMan.getMananger().getGson().fromJson(tempStr, List.class);
            Map temp = new HashMap();
            temp.put("datas", maps);
            acticles = ReflectionUtil.fillMapByReflect(ListenActicle.class, temp);
        }
        return acticles;
    }

    /**
     * Called from listActicleByMenu's converter with each successfully parsed list, replacing
     * whatever was cached for that menu.
     */
    public void saveCacheByMenu(Long menuId, List<ListenActicle> data) {
        String tempString = ETMan.getMananger().getGson().toJson(data);
        savePref("listen_article_bymenu_" + menuId, tempString);
    }

    /**
     * Returns null when no metadata has been saved for this menu id.
     */
    public ListenMenu loadListenMenu(Long menuId) {
        String tempStr = getPref("listen_menu_" + menuId, "");
        if (TextUtils.isEmpty(tempStr)) return null;
        ListenMenu menu = ETMan.getMananger().getGson().fromJson(tempStr, ListenMenu.class);
        return menu;
    }

    public void saveListenMenu(Long menuId, ListenMenu data) {
        String tempString = ETMan.getMananger().getGson().toJson(data);
        savePref("listen_menu_" + menuId, tempString);
    }

    /**
     * On a background thread, stores the article as the last one played, records a recent entry
     * through RecentDataMan, and adds a first-listen history entry for its id. Because the article
     * is used inside the thread, it must not be null.
     */
    public void saveLastListenActicle(final ListenActicle acticle) {
        ThreadHelper.run(new ThreadHelper.BackThreadListener() {

            @Override
            public void background() {
                String oriStr = ETMan.getMananger().getGson().toJson(acticle);
                savePref("listen_article_last", oriStr);
                RecentDataMan.getDataMan().saveListenRecent();
                saveHistoryListenStat(String.valueOf(acticle.getId()));
            }
        });
    }

    /**
     * Returns null when no last article was saved or its JSON cannot be parsed.
     */
    public ListenActicle getLastListenActicle() {
        ListenActicle act = null;
        String oriStr = getPref("listen_article_last", "");
        if (TextUtils.isEmpty(oriStr)) {
            act = null;
        } else {
            try {
                act = ETMan.getMananger().getGson().fromJson(oriStr, ListenActicle.class);
            } catch (JsonSyntaxException ex) {
            }
        }
        return act;
    }

    /**
     * Sends the category as a UTF-8 URL-encoded "category" parameter. String.valueOf turns a null
     * category into the text "null" rather than leaving the parameter out.
     */
    public void listMenu(String category, HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://listen.example/api.s?h=QueryListenMenuHandler";

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            params.add(new BasicNameValuePair("category", URLEncoder.encode(String.valueOf(category), "utf-8")));
        } catch (Exception ex) {
        }
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String temp) {
                List<ListenMenu> items = null;
                try {
                    Map dataMap = ETMan.getMananger().getGson().fromJson(temp, HashMap.class);
                    items = ReflectionUtil.fillMapByReflect(ListenMenu.class, dataMap);
                } catch (Exception e) {
                    items = new ArrayList<ListenMenu>();
                }
                return items;
            }
        });

    }

    /**
     * Returns at once when offline, so that change is never sent to the server; the next
     * successful push carries the full list anyway.
     */
    public void transferFavorListens() {
        if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) return;
        String url = "http://listen.example/api.s?h=UKeepHandler&type=listen_favor";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            StringBuilder vals = new StringBuilder("");
            // Joins ids with a trailing comma, for example ids "12" and "40" become "12,40,", then
            // URL-encodes the result.
            for (String f : favorListens) {
                vals.append(f).append(",");
            }
            params.add(new BasicNameValuePair("values", URLEncoder.encode(String.valueOf(vals.toString()), "utf-8")));
        } catch (Exception ex) {
        }
        // Nothing depends on the result: the listener ignores both success and failure, and the
        // converter discards the response.
        handle(url, params, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object key, Object data) {
            }

            @Override
            public void onFail(Object key, String error) {
            }
        }, new IHttpJsonConvert() {
            @Override
            public Object convert(String source) {
                return new HashMap();
            }
        });
    }

    /**
     * Same fire-and-forget push as transferFavorListens, sending the download id list under the
     * type listen_download.
     */
    public void transferDownloadListens() {
        if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) return;

        String url = "http://listen.example/api.s?h=UKeepHandler&type=listen_download";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            StringBuilder vals = new StringBuilder("");
            for (String f : downloadListens) {
                vals.append(f).append(",");
            }
            params.add(new BasicNameValuePair("values", URLEncoder.encode(String.valueOf(vals.toString()), "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }

        handle(url, params, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object key, Object data) {
            }

            @Override
            public void onFail(Object key, String error) {
            }
        }, new IHttpJsonConvert() {
            @Override
            public Object convert(String source) {
                return new HashMap();
            }
        });
    }

    /**
     * Fetches the listening menu index and fills it into ListenMenu items, returning an empty list
     * on any failure.
     */
    public void listIndex(HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://listen.example/api.s?&h=QueryListenMenuIndexHandler";
        Map params = new HashMap();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String temp) {
                List<ListenMenu> lsit = null;
                try {
                    Map dataMap = ETMan.getMananger().getGson().fromJson(temp, HashMap.class);
                    lsit = ReflectionUtil.fillMapByReflect(ListenMenu.class, dataMap);
                } catch (Exception e) {
                    lsit = new ArrayList<ListenMenu>();
                }
                return lsit;
            }
        });
    }

    /**
     * Radio counterpart of listIndex, with the same ListenMenu filling and empty-list fallback.
     */
    public void listRadioMenuIndex(HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://listen.example/api.s?&h=QueryListenRadioMenuIndexHandler";
        Map params = new HashMap();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String temp) {
                List<ListenMenu> lsit = null;
                try {
                    Map dataMap = ETMan.getMananger().getGson().fromJson(temp, HashMap.class);
                    lsit = ReflectionUtil.fillMapByReflect(ListenMenu.class, dataMap);
                } catch (Exception e) {
                    lsit = new ArrayList<ListenMenu>();
                }
                return lsit;
            }
        });
    }


    /**
     * Fetches a category index into ListenCategoryItem entries, returning an empty list on any
     * failure.
     */
    public void listXiaoXueCategoryIndex(HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://listen.example/api.s?&h=QueryXiaoxueListenCategoryIndexHandler";

        Map params = new HashMap();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String temp) {
                List<ListenCategoryItem> lsit = null;
                try {
                    Map dataMap = ETMan.getMananger().getGson().fromJson(temp, HashMap.class);
                    lsit = ReflectionUtil.fillMapByReflect(ListenCategoryItem.class, dataMap);
                } catch (Exception e) {
                    lsit = new ArrayList<ListenCategoryItem>();
                }
                return lsit;
            }
        });
    }


    /**
     * Same converter as listXiaoXueCategoryIndex, applied to a different category index query.
     */
    public void listCategoryIndex(HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://listen.example/api.s?&h=QueryListenCategoryIndexHandler";
        Map params = new HashMap();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String temp) {
                List<ListenCategoryItem> lsit = null;
                try {
                    Map dataMap = ETMan.getMananger().getGson().fromJson(temp, HashMap.class);
                    lsit = ReflectionUtil.fillMapByReflect(ListenCategoryItem.class, dataMap);
                } catch (Exception e) {
                    lsit = new ArrayList<ListenCategoryItem>();
                }
                return lsit;
            }
        });
    }


    /**
     * Same category-index converter again, for the Fm category query.
     */
    public void listListenFmCategoryIndex(HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://listen.example/api.s?&h=QueryListenFmCategoryIndexHandler";
        Map params = new HashMap();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String temp) {
                List<ListenCategoryItem> lsit = null;
                try {
                    Map dataMap = ETMan.getMananger().getGson().fromJson(temp, HashMap.class);
                    lsit = ReflectionUtil.fillMapByReflect(ListenCategoryItem.class, dataMap);
                } catch (Exception e) {
                    lsit = new ArrayList<ListenCategoryItem>();
                }
                return lsit;
            }
        });
    }

    /**
     * One history record: the article id and the System.currentTimeMillis time of its first
     * recorded listen.
     */
    static class HistoryStat {
        /**
         * Both fields are marked for Gson exposure; they are the values written to
         * "listen_article_total_history".
         */
        @Expose
        public String id;
        @Expose
        public long time;

        public HistoryStat() {

        }

        public HistoryStat(String id, long time) {
            this.id = id;
            this.time = time;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }

    /**
     * Records only the first listen of each id, matched without regard to case; later listens
     * return early and keep the original time. The entire history is rewritten to preferences on
     * each new entry.
     */
    public void saveHistoryListenStat(String id) {
        for (HistoryStat his : totalHistoryListens) {
            if (his.getId().equalsIgnoreCase(id)) return;
        }

        HistoryStat stat = new HistoryStat(id, System.currentTimeMillis());
        totalHistoryListens.add(stat);

        savePref("listen_article_total_history", ETMan.getMananger().getGson().toJson(totalHistoryListens));
    }

    /**
     * The list is cleared only after parsing and filling succeed, so a malformed preference leaves
     * the current history unchanged. An empty preference yields "[]" and therefore an empty
     * history.
     */
    private void loadHistoryListens() {
        try {
            String temp = getPref("listen_article_total_history", "[]");

            List<Map> maps = ETMan.getMananger().getGson().fromJson(temp, List.class);
            Map m = new HashMap();
            m.put("datas", maps);
            List<HistoryStat> ori = (List<HistoryStat>) ReflectionUtil.fillMapByReflect(HistoryStat.class, m);
            totalHistoryListens.clear();
            totalHistoryListens.addAll(ori);
        } catch (Exception e) {
        }
    }

    public int getTotalHistorySize() {
        return totalHistoryListens.size();
    }

    /**
     * Counts the distinct calendar dates of first listens; three articles first heard on the same
     * date count as one day.
     */
    public int getTotalReadDay() {
        Set<String> times = new HashSet<String>();
        for (HistoryStat stat : totalHistoryListens) {
            times.add(TimeUtil.getDate(stat.getTime()));
        }
        return times.size();
    }

    /**
     * Builds seven-day counts of first listens keyed "0" to "6", where "6" is today and "0" is six
     * days ago; days without entries get 0.
     */
    public Map<String, Object> listRecentListenDay() {
        Map<String, Object> map = new HashMap<String, Object>();

        Map<String, Integer> ori = new HashMap<String, Integer>();
        Set<String> days = new HashSet<String>();

        // Walks the history from newest to oldest, which relies on entries being appended in time
        // order.
        for (int i = totalHistoryListens.size() - 1; i >= 0; i--) {
            HistoryStat stat = totalHistoryListens.get(i);
            String time = TimeUtil.getDate(stat.getTime());
            if (!days.contains(time)) {
                // Stops at the first entry from an eighth distinct date, so only the seven most
                // recent dates that have entries are counted; later steps keep only those falling
                // in the last seven calendar days.
                if (days.size() >= 7) {
                    break;
                } else {
                    days.add(time);
                }
            }

            Integer cnt = ori.get(time);
            if (cnt == null) {
                cnt = 1;
            } else {
                cnt += 1;
            }
            ori.put(time, cnt);
        }

        long now = System.currentTimeMillis();
        for (int i = 0; i < 7; i++) {
            // Steps back whole 86,400,000 ms days from now; the largest offset, 86,400,000 × 6 =
            // 518,400,000, fits in an int, so the multiplication does not overflow.
            String day = TimeUtil.getDate(now - 24 * 60 * 60 * 1000 * (i));
            Integer cnt = ori.get(day);
            if (cnt == null) {
                cnt = 0;
            }
            // Reverses the index so older days get smaller keys. For example, i = 0 (today) is
            // stored as "6", and i = 6 is stored as "0".
            map.put(String.valueOf(6 - i), cnt);
        }

        return map;
    }

    /**
     * Playback switches are stored as booleans, and each one reads as true until it is set.
     */
    public boolean isCatchSwitch() {
        return getPref("listen_play_catch_switch", true);
    }

    public void setCatchSwitch(boolean enable) {
        savePref("listen_play_catch_switch", enable);
    }

    public boolean isChineseSwitch() {
        return getPref("listen_play_chinese_switch", true);
    }

    public void setChineseSwitch(boolean enable) {
        savePref("listen_play_chinese_switch", enable);
    }

    public boolean isScreenLight() {
        return getPref("listen_play_screen_light_switch", true);
    }

    public void setScreenLight(boolean enable) {
        savePref("listen_play_screen_light_switch", enable);
    }

    /**
     * Fetches hot search words into KeywordItem entries, returning an empty list when the response
     * cannot be parsed.
     */
    public void listHotwords(HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://listen.example/api.s?&h=QueryListenHotWordHandler";
        Map params = new HashMap();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String temp) {
                List<KeywordItem> items = null;
                try {
                    Map dataMap = ETMan.getMananger().getGson().fromJson(temp, HashMap.class);
                    items = ReflectionUtil.fillMapByReflect(KeywordItem.class, dataMap);
                } catch (Exception e) {
                    items = new ArrayList<KeywordItem>();
                }
                return items;
            }
        });
    }

}
