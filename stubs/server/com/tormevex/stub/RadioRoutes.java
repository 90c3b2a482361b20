// Stand-in for the app's HTTP servers: the live radio API (RadioDataMan, base
// http://listen.service.example/tataeraapi/api.s?h=...), answered from seed/radio.json.
package com.tormevex.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Seed layout: {"categories":[RadioCategory + "top"], "radios":[Radio + "categoryCode"],
 * "comments":[Comment on a radio]}. Radios are listed in seed order, which groups them by category
 * as the index headers need; "top" and "categoryCode" are seed-only keys. The comments join the
 * comment store of FollowReadRoutes, which answers the radio player's comment count.
 */
public class RadioRoutes {

    static final String HOST = "listen.service.example";
    static final String PATH = "/tataeraapi/api.s";

    static void register(StubServer s) {
        s.route(HOST, PATH, "QueryRadioIndexHandler", req -> Seed.datas(radios(null)));
        s.route(HOST, PATH, "QueryRadioCategoryHandler", req -> Seed.datas(categories(false)));
        s.route(HOST, PATH, "QueryRadioByCategoryHandler", req -> Seed.datas(radios(req.param("code"))));
        s.route(HOST, PATH, "QueryRadioIndexWithCategoryHandler", req -> indexWithCategory());
    }

    static JsonElement seed() {
        return Seed.json("radio.json");
    }

    /** The radios of one category code (all of them for null), without the seed-only key. */
    static List<JsonObject> radios(String code) {
        List<JsonObject> all = Seed.list(seed(), "radios");
        List<JsonObject> chosen = code == null ? all : Seed.filter(all, "categoryCode", code);
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject radio : chosen) {
            out.add(Seed.without(radio, "categoryCode"));
        }
        return out;
    }

    /** Every category, or only those marked top, without the seed-only key. */
    static List<JsonObject> categories(boolean topOnly) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject category : Seed.list(seed(), "categories")) {
            if (!topOnly || "true".equals(Seed.text(category, "top"))) {
                out.add(Seed.without(category, "top"));
            }
        }
        return out;
    }

    /** {"datas":[Radio], "tops":[RadioCategory]}: the index radios and the top categories. */
    static JsonObject indexWithCategory() {
        JsonObject o = Seed.datas(radios(null));
        o.add("tops", Seed.array(categories(true)));
        return o;
    }
}
