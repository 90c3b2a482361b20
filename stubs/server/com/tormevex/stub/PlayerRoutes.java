// Stand-in for the app's HTTP servers: what the article player asks for. The article detail
// (listen.example QueryDetailListenActicleHandler, content = the encrypted article page), the quiz
// (api.example QueryQuestionsHandler) and the comment list and line notes of the comment server
// (ecomment.example QueryCommentHandler, QueryCommentStatByTargetIdHandler; FollowReadRoutes adds
// comments to the same store), answered from seed/player.json.
package com.tormevex.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tormevex.base.util.Md5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Seed layout: {"articles": {"<id>": {ListenActicle fields..., "lines": [{time, en, cn}]}},
 * "questions": {"<id>": [Question]}, "notes": [{article, line, content}]}. An article's fields are
 * those of listen.json's article with that id, then of tingli.json's, then of player.json's. Its
 * page is made of its lines: <p class="line" id time follow> with .english and .china spans, the
 * line id being id*100 + line number; an article without lines has no content. A line note is a
 * comment on the article (source "audio") whose toTargetId is the md5 of the line's English text,
 * normalised as the page's readBrowserApi.md5 does.
 */
public class PlayerRoutes {

    static final String COMMENT_HOST = "ecomment.example";
    static final String COMMENT_PATH = "/api/api.s";

    /** The comment store: the seeded line notes, then what FollowReadRoutes adds (its seed, radio's, the app's posts). */
    public static final List<JsonObject> comments = Collections.synchronizedList(new ArrayList<JsonObject>());

    static void register(StubServer s) {
        comments.clear();
        JsonObject seed = seed();
        for (JsonObject note : Seed.list(seed, "notes")) {
            JsonObject article = article(Seed.text(note, "article"));
            List<JsonObject> lines = Seed.list(article, "lines");
            JsonObject comment = new JsonObject();
            comment.addProperty("targetId", Seed.text(note, "article"));
            comment.addProperty("toTargetId", lineKey(Seed.text(lines.get(note.get("line").getAsInt() - 1), "en")));
            comment.addProperty("source", "audio");
            comment.addProperty("content", Seed.text(note, "content"));
            comment.addProperty("createTime", comments.size());
            comments.add(comment);
        }
        s.route(ListenRoutes.HOST, ListenRoutes.PATH, "QueryDetailListenActicleHandler", req -> detail(req.param("id")));
        s.route("api.example", "/api/api.s", "QueryQuestionsHandler", req -> {
            JsonElement list = seed().getAsJsonObject("questions").get(req.param("id", ""));
            return Seed.datas(Seed.list(list));
        });
        s.route(COMMENT_HOST, COMMENT_PATH, "QueryCommentHandler", req -> Seed.datas(commentsOf(req.param("targetId"), req.param("source"))));
        s.route(COMMENT_HOST, COMMENT_PATH, "QueryCommentStatByTargetIdHandler", req -> stats(req.param("targetIds", "")));
    }

    static JsonObject seed() {
        return Seed.json("player.json").getAsJsonObject();
    }

    /** The article's fields from listen.json, tingli.json and player.json, later ones winning; null when none has it. */
    static JsonObject article(String id) {
        JsonObject out = null;
        for (JsonObject a : Seed.list(Seed.json("listen.json"), "articles")) {
            if (String.valueOf(id).equals(Seed.text(a, "id"))) out = merge(out, a);
        }
        JsonObject tingli = findTingli(Seed.json("tingli.json"), id);
        if (tingli != null) out = merge(out, tingli);
        JsonElement own = seed().getAsJsonObject("articles").get(String.valueOf(id));
        if (own != null) out = merge(out, own.getAsJsonObject());
        return out;
    }

    private static JsonObject merge(JsonObject into, JsonObject from) {
        JsonObject out = into == null ? new JsonObject() : into;
        for (String key : from.keySet()) out.add(key, from.get(key).deepCopy());
        return out;
    }

    /** An article object (one with an mp3path) of that id anywhere in the tingli seed. */
    private static JsonObject findTingli(JsonElement e, String id) {
        if (e == null) return null;
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("mp3path") && String.valueOf(id).equals(Seed.text(o, "id"))) return o;
            for (String key : o.keySet()) {
                JsonObject found = findTingli(o.get(key), id);
                if (found != null) return found;
            }
        } else if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                JsonObject found = findTingli(item, id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** {"data": ListenActicle} with the encrypted page as content; {"data": null} for an unknown id. */
    static JsonObject detail(String id) {
        JsonObject article = article(id);
        if (article == null) return Seed.data(null);
        List<JsonObject> lines = Seed.list(article, "lines");
        article.remove("lines");
        article.remove("content");
        if (!lines.isEmpty()) article.addProperty("content", Seed.encrypt(page(article, lines)));
        return Seed.data(article);
    }

    /** The article page: the title, then one paragraph per line with its start time and id. */
    static String page(JsonObject article, List<JsonObject> lines) {
        long id = article.get("id").getAsLong();
        boolean follow = article.has("followRead") && article.get("followRead").getAsBoolean();
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        html.append("<h3>").append(Seed.text(article, "title")).append("</h3>");
        for (int i = 0; i < lines.size(); i++) {
            JsonObject line = lines.get(i);
            html.append("<p class=\"line\" id=\"").append(id * 100 + i + 1).append("\" time=\"").append(Seed.text(line, "time"))
                    .append("\" follow=\"").append(follow).append("\"><span class=\"english\">").append(Seed.text(line, "en"))
                    .append("</span><br/><span class=\"china\">").append(Seed.text(line, "cn")).append("</span></p>");
        }
        return html.append("</body></html>").toString();
    }

    /** A line's note key: the md5 of its text, as readBrowserApi.md5 makes it. */
    static String lineKey(String text) {
        return Md5Util.MD5(text.replace("\n", " ").replace("\t", " ").trim()).toLowerCase();
    }

    /** The comments on the target, newest first. */
    static List<JsonObject> commentsOf(String targetId, String source) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        synchronized (comments) {
            for (JsonObject c : comments) {
                if (String.valueOf(targetId).equals(Seed.text(c, "targetId")) && (source == null || source.equals(Seed.text(c, "source")))) {
                    out.add(0, c);
                }
            }
        }
        return out;
    }

    /** One CommentStatDto per line id asked for: its note count and latest note (null without notes). */
    static JsonObject stats(String targetIds) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (String key : targetIds.split(",")) {
            if (key.trim().isEmpty()) continue;
            JsonObject stat = new JsonObject();
            stat.addProperty("targetId", key.trim());
            int count = 0;
            String latest = null;
            synchronized (comments) {
                for (JsonObject c : comments) {
                    if (key.trim().equals(Seed.text(c, "toTargetId"))) {
                        count++;
                        latest = Seed.text(c, "content");
                    }
                }
            }
            stat.addProperty("count", count);
            stat.addProperty("content", latest);
            out.add(stat);
        }
        return Seed.datas(out);
    }
}
