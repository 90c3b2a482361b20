// Stand-in for the app's HTTP servers: the kept-ids sync of favourites and downloads
// (listen.example UKeepHandler), the feedback server (feed.example AddFeedHandler), the app
// server's update check and family-app list (https api.example appapi QueryAppUpdateHandler,
// QueryTataAppHandler) and the APK files, answered from seed/downloads.json.
package com.tormevex.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Seed layout: {"update": AppUpdate{verCode, ver, title, remark, url}, "apps": [TataApp{pkn, title,
 * imgUrl, clickType, subtitle, landpage}]}. Each APK URL of the seed is served as an APK-sized file
 * (the placeholder APK padded to 640 KB) that answers Range requests.
 */
public class DownloadRoutes {

    static final String APP_HOST = "api.example";
    public static final int APK_SIZE = 640 * 1024;

    /** The ids of the last sync per type (listen_favor, listen_download), in the order sent. */
    public static final Map<String, List<String>> kept = new ConcurrentHashMap<String, List<String>>();
    /** The feedback texts received, oldest first. */
    public static final List<String> feeds = Collections.synchronizedList(new ArrayList<String>());
    /** The Range header of each APK request, in order ("" when none was sent). */
    public static final List<String> apkRanges = Collections.synchronizedList(new ArrayList<String>());

    static void register(StubServer s) {
        s.route(ListenRoutes.HOST, ListenRoutes.PATH, "UKeepHandler", DownloadRoutes::keep);
        s.route("feed.example", "/ireader/module.s", "AddFeedHandler", DownloadRoutes::feed);
        s.route(APP_HOST, "/appapi/api.s", "QueryAppUpdateHandler", req -> Seed.data(seed().get("update")));
        s.route(APP_HOST, "/appapi/api.s", "QueryTataAppHandler", req -> Seed.datas(Seed.list(seed(), "apps")));
        List<String> apks = new ArrayList<String>();
        apks.add(Seed.text(seed().getAsJsonObject("update"), "url"));
        for (JsonObject app : Seed.list(seed(), "apps")) {
            apks.add(Seed.text(app, "landpage"));
        }
        for (String apk : apks) {
            URI uri = URI.create(apk);
            if (uri.getPath().endsWith(".apk")) {
                s.route(uri.getHost(), uri.getPath(), null, DownloadRoutes::apk);
            }
        }
    }

    static JsonObject seed() {
        return Seed.json("downloads.json").getAsJsonObject();
    }

    /** values = "id1,id2," (URL-encoded before the form encoding); replaces the kept ids of the type. */
    static JsonElement keep(Req req) {
        String type = req.param("type");
        if (!"listen_favor".equals(type) && !"listen_download".equals(type)) {
            return Seed.code(400, "unknown type " + type);
        }
        List<String> ids = new ArrayList<String>();
        String values = Req.decode(req.param("values"));
        if (values != null) {
            for (String id : values.split(",")) {
                if (!id.isEmpty()) ids.add(id);
            }
        }
        kept.put(type, ids);
        return Seed.code(200, "ok");
    }

    static JsonElement feed(Req req) {
        String content = req.param("content");
        if (content == null || content.trim().isEmpty()) {
            return Seed.code(400, "内容为空");
        }
        feeds.add(content);
        return Seed.code(200, "ok");
    }

    static Resp apk(Req req) {
        String range = req.header("Range");
        apkRanges.add(range == null ? "" : range);
        byte[] placeholder = Seed.bytes("media/placeholder.apk");
        byte[] all = new byte[APK_SIZE];
        for (int i = 0; i < all.length; i++) {
            all[i] = i < placeholder.length ? placeholder[i] : (byte) (i * 31);
        }
        return StubServer.ranged(req, "application/vnd.android.package-archive", all);
    }
}
