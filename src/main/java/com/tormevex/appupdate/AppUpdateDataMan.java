/*
 * Lazily created singleton that sends one update query through the inherited handle method. It
 * passes an empty parameter map, a converter that pulls the "data" object out of the JSON body,
 * and a listener wrapper that turns a null converted value into a failure.
 */
package com.tormevex.appupdate;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.ReflectionUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the app server for the newest version of this product (the common params carry the
 * product and the installed version).
 */
public class AppUpdateDataMan extends SuperDataMan {

    private static AppUpdateDataMan appUpdateDataMan;

    private AppUpdateDataMan() {
    }

    /**
     * The method is synchronized, so two first callers cannot create two instances.
     */
    public static synchronized AppUpdateDataMan getAppUpdateDataMan() {
        if (appUpdateDataMan == null) {
            appUpdateDataMan = new AppUpdateDataMan();
        }
        return appUpdateDataMan;
    }

    /**
     * The listener gets the AppUpdate of the reply's "data"; a reply without one is a failure.
     */
    public void listAppUpdate(final HttpModuleHandleListener listener) {
        String url = "https://api.example/appapi/api.s?h=QueryAppUpdateHandler";
        handle(url, new HashMap<String, String>(), new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object key, Object value) {
                // value is whatever convert returned. Null covers a body that is not JSON, one
                // without a "data" object, and one that could not be filled into an AppUpdate.
                if (value == null) {
                    listener.onFail(key, "没有版本信息");
                } else {
                    listener.onComplete(key, value);
                }
            }

            @Override
            public void onFail(Object key, String msg) {
                listener.onFail(key, msg);
            }
        }, new IHttpJsonConvert() {
            @Override
            public Object convert(String body) {
                try {
                    // Gson parses into a HashMap, so "data" comes back as a nested Map. Any parse,
                    // cast or fill error lands in the catch and yields null, which onComplete
                    // above reports as a failure.
                    Map bodyMap = ETMan.getMananger().getGson().fromJson(body, HashMap.class);
                    return ReflectionUtil.fillObjectByReflect(AppUpdate.class, (Map) bodyMap.get("data"));
                } catch (Exception e) {
                    return null;
                }
            }
        });
    }
}
