// Stand-in for the app's HTTP servers: the lazy-listen API (LazyListenDataMan and FollowReadDataMan,
// base http://listen.example/api/api.s?h=...) for the course levels and the follow-read sentences,
// answered from seed/listenline.json.
package com.tormevex.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Seed layout: {"levels":{code:{label, code, acticles:[course TataActicle]}}, "followReads":{lesson
 * id:[{id, content, speakUrl, fromTitle, blankWords:[{offset, content}]}]}}; a player article's
 * sentences are its own lines (PlayerRoutes), with their line ids. Sentences are sent with the lesson
 * id as fromId, the asked source, and the content encrypted as the app decrypts it.
 */
public class ListenLineRoutes {

    static final String HOST = "listen.example";
    static final String PATH = "/api/api.s";

    static void register(StubServer s) {
        s.route(HOST, PATH, "QueryLazyListenCategoryHandler", req -> category(req.param("code")));
        s.route(HOST, PATH, "QueryFollowReadWithBlankHandler", req -> followReads(req.param("id"), req.param("source", "listen")));
        s.route(HOST, PATH, "QueryFollowReadDetailHandler", req -> followRead(req.param("id")));
    }

    static JsonObject seed() {
        return Seed.json("listenline.json").getAsJsonObject();
    }

    /** [TataActicleMenu] holding the level's one menu of courses; an unknown code gives none. */
    static JsonObject category(String code) {
        List<JsonObject> menus = new ArrayList<JsonObject>();
        JsonElement level = code == null ? null : seed().getAsJsonObject("levels").get(code);
        if (level != null) {
            menus.add(level.getAsJsonObject());
        }
        return Seed.datas(menus);
    }

    /** [FollowRead] of one lesson. */
    static JsonObject followReads(String id, String source) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (id != null) {
            for (JsonObject sentence : Seed.list(seed().getAsJsonObject("followReads"), id)) {
                out.add(sent(sentence, id, source));
            }
        }
        return Seed.datas(out);
    }

    /** {"data":FollowRead} for a sentence id, searched over every lesson; {"data":null} if none. */
    static JsonObject followRead(String id) {
        for (Map.Entry<String, JsonElement> lesson : seed().getAsJsonObject("followReads").entrySet()) {
            JsonObject sentence = Seed.find(Seed.list(lesson.getValue()), "id", id);
            if (sentence != null) {
                return Seed.data(sent(sentence, lesson.getKey(), "listen"));
            }
        }
        return Seed.data(null);
    }

    static JsonObject sent(JsonObject sentence, String fromId, String source) {
        JsonObject copy = sentence.deepCopy();
        copy.addProperty("fromId", fromId);
        copy.addProperty("source", source);
        copy.addProperty("content", Seed.encrypt(Seed.text(sentence, "content")));
        return copy;
    }
}
