/*
 * Fetches the app list from the server and saves the last response body in preferences under one
 * key, so the list can be rebuilt before the network answers. Both the cache and network paths
 * parse the body with the shared Gson into a map and turn that map into TataApp objects with
 * ReflectionUtil.
 */
package com.tormevex.app;

import android.text.TextUtils;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TataAppDataMan extends SuperDataMan {

    private TataAppDataMan() {
    }

    private static TataAppDataMan listenDataMan = null;

    /**
     * Creates the single instance lazily; synchronized so that concurrent first calls still create
     * only one.
     */
    public synchronized static TataAppDataMan getDataMan() {
        if (listenDataMan == null) {
            listenDataMan = new TataAppDataMan();
        }
        return listenDataMan;
    }

    public List<TataApp> loadTataAppCache() {
        // A missing or empty cache returns an empty list rather than null.
        String body = getPref("tata_family_app", "");
        if (!TextUtils.isEmpty(body)) {
            HashMap<String, Object> bodyHashMap = ETMan.getMananger().getGson().fromJson(body, HashMap.class);
            return ReflectionUtil.fillMapByReflect(TataApp.class, bodyHashMap);
        }
        return new ArrayList<>();
    }

    public void listTataApp(HttpModuleHandleListener listener) {
        String url = "https://api.example/appapi/api.s?h=QueryTataAppHandler";
        HashMap<String, String> map = new HashMap<String, String>();
        handle(url, map, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String body) {
                List<TataApp> list = new ArrayList<TataApp>();
                try {
                    HashMap<String, Object> bodyHashMap = ETMan.getMananger().getGson().fromJson(body, HashMap.class);
                    list = ReflectionUtil.fillMapByReflect(TataApp.class, bodyHashMap);
                } catch (Exception e) {
                    return list;
                }
                try {
                    // Saved only after parsing succeeded; a failed save is ignored and the parsed
                    // list is still returned.
                    TataAppDataMan.savePref("tata_family_app", body);
                } catch (Exception e) {
                }
                return list;
            }
        });
    }
}
