// Stand-in for the app's HTTP servers: the word book API (ecomment.example appapi
// QueryWordMenusHandler, QueryMenuWordsHandler, QueryActicleWordsHandler) and the saved-words sync
// (api UKeepHandler type=listen_word), answered from seed/wordbook.json and translate.json's words.
package com.tormevex.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Seed layout: {"menus":[{code, title, level, imgUrl, words:[word]}], "articleWords":{id:[word]}}.
 * Each word is answered as a WordBook (word, means, spell, spellUS) from the dictionary of
 * TranslateRoutes; the words of a menu go encrypted, as WordMenuDataMan decrypts them.
 */
public class WordBookRoutes {

    static final String HOST = "ecomment.example";

    /** The saved words of the last listen_word sync, in the order sent. */
    public static final List<String> keptWords = Collections.synchronizedList(new ArrayList<String>());

    static void register(StubServer s) {
        s.route(HOST, "/appapi/api.s", "QueryWordMenusHandler", req -> menus(req.param("type")));
        s.route(HOST, "/appapi/api.s", "QueryMenuWordsHandler", req -> menuWords(req.param("code")));
        s.route(HOST, "/appapi/api.s", "QueryActicleWordsHandler", req -> articleWords(req.param("id")));
        s.route(HOST, "/api/api.s", "UKeepHandler", req -> keep(req));
    }

    static JsonElement seed() {
        return Seed.json("wordbook.json");
    }

    /** [{code, title, imgUrl}] of the level; "all" (or none) gives every book. */
    static JsonObject menus(String level) {
        List<JsonObject> menus = Seed.list(seed(), "menus");
        if (level != null && !"all".equals(level)) {
            menus = Seed.filter(menus, "level", level);
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject menu : menus) {
            out.add(Seed.without(menu, "level", "words"));
        }
        return Seed.datas(out);
    }

    /** [WordBook] of the book, each word encrypted; an unknown code gives an empty list. */
    static JsonObject menuWords(String code) {
        JsonObject menu = Seed.find(Seed.list(seed(), "menus"), "code", code);
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject book : wordBooks(menu == null ? null : menu.get("words"))) {
            book.addProperty("word", Seed.encrypt(Seed.text(book, "word")));
            out.add(book);
        }
        return Seed.datas(out);
    }

    /** [WordBook] of the article's words, in plain text; an unknown article gives an empty list. */
    static JsonObject articleWords(String id) {
        JsonElement words = seed().getAsJsonObject().getAsJsonObject("articleWords").get(String.valueOf(id));
        return Seed.datas(wordBooks(words));
    }

    static List<JsonObject> wordBooks(JsonElement words) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (words == null || !words.isJsonArray()) return out;
        for (JsonElement w : words.getAsJsonArray()) {
            JsonObject entry = TranslateRoutes.entry(w.getAsString());
            if (entry == null) continue;
            StringBuilder means = new StringBuilder();
            for (JsonElement m : entry.getAsJsonArray("means")) {
                means.append(m.getAsString()).append(";\n");
            }
            JsonObject book = new JsonObject();
            book.addProperty("word", Seed.text(entry, "word"));
            book.addProperty("means", means.toString());
            book.addProperty("spell", "英[" + Seed.text(entry, "uk") + "]");
            book.addProperty("spellUS", "美[" + Seed.text(entry, "us") + "]");
            out.add(book);
        }
        return out;
    }

    /** type=listen_word: values = "w1,w2,...," (URL-encoded before the form encoding). */
    static synchronized JsonObject keep(Req req) {
        if (!"listen_word".equals(req.param("type"))) {
            return Seed.code(400, "unknown type " + req.param("type"));
        }
        keptWords.clear();
        String values = Req.decode(req.param("values"));
        if (values != null) {
            for (String w : values.split(",")) {
                if (!w.isEmpty()) keptWords.add(w);
            }
        }
        return Seed.code(200, "ok");
    }
}
