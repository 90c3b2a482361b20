// Stand-in for the listen API server (listen.example): menus, categories, topics, hot words, search
// and daily radio over seed/listen.json.
package com.tormevex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stands in for the listen API server (http://listen.example/api.s): the listen and radio menu
 * indexes, menus by category, a menu's articles, the category and FM category indexes, radio
 * topics and their paged articles, hot words, paged keyword search, radio search and the daily
 * radio articles, all over seed/listen.json (a course's lessons, whose menu is the course, come from
 * seed/tingli.json). Lists answer {"datas":[...]}. The article detail
 * (QueryDetailListenActicleHandler) is PlayerRoutes', over the same articles.
 */
public class ListenRoutes {
    static final String HOST = "listen.example";
    static final String PATH = "/api.s";

    static final String[] MENU_FIELDS = {"id", "menuName", "category", "imgUrl", "num", "downloadCount"};
    static final String[] ARTICLE_FIELDS = {"id", "menuId", "menuName", "title", "mp3path", "mp3TimeComsume",
            "imgUrl", "createTime", "downloadCount", "typeName"};

    static JsonObject seed;

    static void register(StubServer s) {
        seed = Seed.json("listen.json").getAsJsonObject();
        s.route(HOST, PATH, "QueryListenMenuIndexHandler", req -> datas(menus(m -> flag(m, "featured"))));
        s.route(HOST, PATH, "QueryListenRadioMenuIndexHandler", req -> datas(menus(m -> flag(m, "radio"))));
        s.route(HOST, PATH, "QueryListenMenuHandler", req -> {
            String category = decodeAgain(req.param("category"));
            return datas(menus(m -> category.equalsIgnoreCase(str(m, "category"))));
        });
        s.route(HOST, PATH, "QueryListenActicleHandler", req -> {
            long menuId = Long.parseLong(req.param("menuId"));
            List<JsonObject> list = articles(a -> a.get("menuId").getAsLong() == menuId);
            Map<String, Object> answer = datas(list.isEmpty() ? courseLessons(menuId) : list);
            List<JsonObject> menu = menus(m -> m.get("id").getAsLong() == menuId);
            answer.put("data", menu.isEmpty() ? new JsonObject() : menu.get(0));
            return answer;
        });
        s.route(HOST, PATH, "QueryListenCategoryIndexHandler", req -> datas(seed.get("categories")));
        s.route(HOST, PATH, "QueryListenFmCategoryIndexHandler", req -> datas(seed.get("fmCategories")));
        s.route(HOST, PATH, "QueryRadioTopicHandler", req -> datas(seed.get("topics")));
        s.route(HOST, PATH, "QueryListenHotWordHandler", req -> datas(seed.get("hotwords")));
        s.route(HOST, PATH, "QueryListenRadioDailyActicleHandler", req -> datas(articles(a -> flag(a, "daily"))));
        s.route(HOST, PATH, "QueryTopicListenHandler", req -> {
            String code = req.param("code");
            return datas(page(articles(a -> a.has("topics") && a.getAsJsonArray("topics").toString().contains("\"" + code + "\"")), req));
        });
        s.route(HOST, PATH, "QueryListenActicleByKeywordHandler", req -> {
            String k = decodeAgain(req.param("k")).toLowerCase();
            return datas(page(articles(a -> matches(a, k)), req));
        });
        s.route(HOST, PATH, "QueryListenRadioActicleByKeywordHandler", req -> {
            String k = decodeAgain(req.param("k")).toLowerCase();
            return datas(articles(a -> flag(a, "radio") && matches(a, k)));
        });
    }

    /** The app URL-encodes k and category itself before the form encodes them again. */
    static String decodeAgain(String value) throws Exception {
        return value == null ? "" : URLDecoder.decode(value, "utf-8");
    }

    static boolean matches(JsonObject article, String k) {
        return !k.trim().isEmpty() && (str(article, "title").toLowerCase().contains(k.trim())
                || str(article, "menuName").toLowerCase().contains(k.trim()));
    }

    static <T> List<T> page(List<T> all, Req req) {
        int size = seed.get("pageSize").getAsInt();
        String p = req.param("page");
        int page = p == null || p.isEmpty() ? 0 : Integer.parseInt(p);
        int from = Math.min(all.size(), page * size);
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static List<JsonObject> menus(Predicate<JsonObject> filter) {
        return select("menus", MENU_FIELDS, filter);
    }

    static List<JsonObject> articles(Predicate<JsonObject> filter) {
        return select("articles", ARTICLE_FIELDS, filter);
    }

    /** The seed entries that pass the filter, each cut down to the fields the app's bean has. */
    static List<JsonObject> select(String list, String[] fields, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : seed.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (filter.test(o)) out.add(cut(o, fields));
        }
        return out;
    }

    static JsonObject cut(JsonObject o, String[] fields) {
        JsonObject copy = new JsonObject();
        for (String f : fields) {
            if (o.has(f)) copy.add(f, o.get(f));
        }
        return copy;
    }

    /** A course's lessons: tingli.json's list under the course id, the lessons whose menuId is that course. */
    static List<JsonObject> courseLessons(long menuId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject lesson : Seed.list(TingliRoutes.seed().getAsJsonObject().get("menus"), String.valueOf(menuId))) {
            JsonObject target = lesson.getAsJsonObject("target");
            if (target.get("menuId").getAsLong() == menuId) out.add(cut(target, ARTICLE_FIELDS));
        }
        return out;
    }

    static boolean flag(JsonObject o, String name) {
        return o.has(name) && o.get(name).getAsBoolean();
    }

    static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    static Map<String, Object> datas(Object list) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("datas", list);
        return answer;
    }
}
