// Stand-in for the app's HTTP servers: the tingli API (TingliDataMan, base
// http://listen.service.example/tataeraapi/api.s?h=...) and the TataDataMan calls on the same
// base (speaking and daily lists by code, the articles of a menu, view stats), answered from
// seed/tingli.json.
package com.tormevex.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Seed layout: {"indexSize":n, "categories":[{"label","code","acticles":[TataActicle]}]}. The course
 * index lists every category with its first indexSize articles; a category code lists all of them.
 * TataDataMan's lists: "kouyu" and "daily" map a code to [TataActicle], "menus" maps a menu (album or
 * course) id to its [TataActicle].
 */
public class TingliRoutes {

    /** View counts reported through TransferStatHandler, keyed "type#id", while the server runs. */
    static final Map<String, Integer> VIEWS = new ConcurrentHashMap<String, Integer>();

    static final String HOST = "listen.service.example";
    static final String PATH = "/tataeraapi/api.s";

    static void register(StubServer s) {
        s.route(HOST, PATH, "QueryTingliListenCourseIndexHandler", req -> courseIndex());
        s.route(HOST, PATH, "QueryTingliByCategoryHandler", req -> byCategory(req));
        s.route(HOST, PATH, "QueryKouyuIndexByCategoryHandler", req -> byCode("kouyu", req.param("code")));
        s.route(HOST, PATH, "QueryDuotingDailyActicleByCategoryHandler", req -> byCode("daily", req.param("code")));
        s.route(HOST, PATH, "QueryTataActicleByIdHandler", req -> byCode("menus", req.param("id")));
        s.route(HOST, PATH, "TransferStatHandler", req -> {
            VIEWS.merge(req.param("type") + "#" + req.param("id"), 1, Integer::sum);
            return Seed.code(0, "ok");
        });
    }

    static JsonElement seed() {
        return Seed.json("tingli.json");
    }

    static List<JsonObject> categories() {
        return Seed.list(seed(), "categories");
    }

    /** [TataActicleMenu{label, code, acticles}] with the first indexSize articles of each category. */
    static JsonObject courseIndex() {
        JsonElement seed = seed();
        int indexSize = seed.getAsJsonObject().get("indexSize").getAsInt();
        List<JsonObject> menus = new ArrayList<JsonObject>();
        for (JsonObject category : Seed.list(seed, "categories")) {
            JsonObject menu = Seed.without(category, "acticles");
            menu.add("acticles", Seed.array(Seed.page(Seed.list(category, "acticles"), 0, indexSize)));
            menus.add(menu);
        }
        return Seed.datas(menus);
    }

    /** [TataActicle] of the category with that code; one page of them when the request names a page. */
    static JsonObject byCategory(Req req) {
        JsonObject category = Seed.find(categories(), "code", req.param("code"));
        List<JsonObject> acticles = Seed.list(category, "acticles");
        if (req.param("page") != null) {
            acticles = Seed.page(acticles, req.intParam("page", 0), req.intParam("size", 10));
        }
        return Seed.datas(acticles);
    }

    /** [TataActicle] kept under the key in the seed map (an unknown key gives an empty list). */
    static JsonObject byCode(String map, String key) {
        JsonElement lists = seed().getAsJsonObject().get(map);
        return Seed.datas(key == null ? new ArrayList<JsonObject>() : Seed.list(lists, key));
    }
}
