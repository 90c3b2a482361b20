/*
 * Fetches follow-read sentences through the shared SuperDataMan request path and keeps a copy of
 * each lesson in preferences. Each request passes a converter that turns the reply JSON into the
 * listener's result. Lists go through parseFollowReads, which fills FollowRead objects and
 * decrypts their content, and a lesson list is also saved before the listener sees it. Any parse
 * or decrypt failure becomes an empty list or null rather than an exception, and a removal also
 * deletes the sentence from FollowReadHSQLDataMan's store.
 */
package com.tormevex.readfollow;

import android.text.TextUtils;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.EncryptUtil;
import com.tormevex.base.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Follow-read sentences: fetched per lesson (fromId and source) or one by id, and kept in
 * preferences per lesson so the sentence screens can open without the network. Sentence text
 * comes Base64 and encrypted and is stored decrypted.
 */
public class FollowReadDataMan extends SuperDataMan {

    private static final String API_URL = "http://listen.example/api/api.s?";

    private static FollowReadDataMan dataMan;

    private FollowReadDataMan() {
    }

    /**
     * Created lazily under synchronization, so all callers share one instance and its preferences.
     */
    public static synchronized FollowReadDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new FollowReadDataMan();
        }
        return dataMan;
    }

    /**
     * The stored sentences of a lesson; an empty list when nothing is stored.
     */
    public List<FollowRead> loadFollowReads(String id, String source) {
        // The key joins source and then id, e.g. source "a" and id "7" give "followread_a_7";
        // saveFollowReads writes under the same key.
        String json = getPref("followread_" + source + "_" + id, "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<FollowRead>();
        }
        // Wrapped under "datas" so the stored array is read by the same reflection fill as a
        // server list reply; the content is already decrypted and is not decrypted again.
        List<Object> caches = ETMan.getMananger().getGson().fromJson(json, List.class);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("datas", caches);
        return ReflectionUtil.fillMapByReflect(FollowRead.class, data);
    }

    public void saveFollowReads(List<FollowRead> followReads, String id, String source) {
        // Overwrites whatever was stored under this lesson's key.
        savePref("followread_" + source + "_" + id, ETMan.getMananger().getGson().toJson(followReads));
    }

    /**
     * Fetches the sentences of a lesson and stores them (decrypted) before the listener gets
     * them, so loadFollowReads returns them afterwards.
     */
    public void listFollowReads(final String id, final String source, HttpModuleHandleListener listener) {
        String url = API_URL + "h=QueryFollowReadWithBlankHandler&id=" + id + "&source=" + source;
        handle(url, new HashMap<String, Object>(), listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<FollowRead> list = parseFollowReads(json);
                // An empty or failed reply leaves the copy stored earlier in place.
                if (list.size() > 0) {
                    saveFollowReads(list, id, source);
                }
                return list;
            }
        });
    }

    /**
     * One sentence by its id ({"data":{...}}); the listener gets null when it is not found.
     */
    public void detailFollowRead(String id, HttpModuleHandleListener listener) {
        String url = API_URL + "h=QueryFollowReadDetailHandler&id=" + id;
        handle(url, new HashMap<String, Object>(), listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                try {
                    Map<String, Object> map = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    Object data = map.get("data");
                    // Any other shape, or a parse or decrypt error, gives null.
                    if (data instanceof Map) {
                        FollowRead followRead = ReflectionUtil.fillObjectByReflect(FollowRead.class, (Map) data);
                        decryptContent(followRead);
                        return followRead;
                    }
                } catch (Exception e) {
                }
                return null;
            }
        });
    }

    /**
     * The items of one source, named by its label (EToolUtils.getTypeLabel of the source), newest
     * first; the listener gets a List of FollowRead (empty on a bad reply).
     */
    public void listFollowReadsByLabel(String label, HttpModuleHandleListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("label", label);
        handle(API_URL + "h=QueryFollowReadByLabelHandler", params, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                return parseFollowReads(json);
            }
        });
    }

    /**
     * Removes an item the user kept, on the server and then from the local store; the listener
     * gets the server's message, or null when it refused.
     */
    public void removeFollowRead(final String id, HttpModuleHandleListener listener) {
        String url = API_URL + "h=RemoveFollowReadHandler&id=" + id;
        handle(url, new HashMap<String, Object>(), listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                try {
                    Map<String, Object> map = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    // Gson reads JSON numbers in an untyped map as Double, hence the Number check;
                    // success is code 0, and only then is the local row deleted.
                    if (map.get("code") instanceof Number && ((Number) map.get("code")).intValue() == 0) {
                        FollowReadHSQLDataMan.getDbDataManager().deleteFollowRead(id);
                        return String.valueOf(map.get("msg"));
                    }
                } catch (Exception e) {
                }
                return null;
            }
        });
    }

    private List<FollowRead> parseFollowReads(String json) {
        List<FollowRead> list = new ArrayList<FollowRead>();
        try {
            // One failed decrypt drops the whole list, because the catch returns an empty list.
            list = ReflectionUtil.fillMapByReflect(FollowRead.class, ETMan.getMananger().getGson().fromJson(json, HashMap.class));
            for (FollowRead followRead : list) {
                decryptContent(followRead);
            }
        } catch (Exception e) {
            return new ArrayList<FollowRead>();
        }
        return list;
    }

    private void decryptContent(FollowRead followRead) throws Exception {
        if (!TextUtils.isEmpty(followRead.getContent())) {
            // Base64 decoding comes before decryption; empty content is left as it is.
            followRead.setContent(EncryptUtil.decrypt(EncryptUtil.decodeBase64(followRead.getContent())));
        }
    }
}
