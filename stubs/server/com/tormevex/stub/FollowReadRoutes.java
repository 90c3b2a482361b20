// Stand-in for the app's HTTP servers: the comment API (CommentDataMan, http://ecomment.example/api/api.s:
// latest, summary, add),
// the follow-read calls of FollowReadDataMan on http://listen.example/api/api.s (items of a source,
// detail, remove) and the comment upload (ETConfig.domain + "/upload"), over seed/followread.json.
// Comments and uploaded files are kept in memory while the server runs.
package com.tormevex.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tormevex.base.util.EToolUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Seed layout: {"followReads":[FollowRead + createTime], "comments":[Comment]}. The comment store
 * (PlayerRoutes.comments, whose list and line-note handlers serve it too) gets these comments and
 * radio.json's, and every comment added or uploaded with all its fields and a new id.
 */
public class FollowReadRoutes {

    static final String COMMENT_HOST = "ecomment.example";
    static final String COMMENT_PATH = "/api/api.s";
    static final String UPLOAD_HOST = "api.example";
    static final int LATEST_SIZE = 10;

    /** The Comment fields a post may carry, as the app's Comment names them. */
    static final String[] COMMENT_FIELDS = {"source", "targetId", "toTargetId", "fromId", "fromLabel", "fromImgUrl",
            "contentType", "content", "translateText", "imgUrl", "speakUrl", "speakTime", "createTime", "replyCount"};

    /** The one comment store of the stand-in, shared with PlayerRoutes (its line notes). */
    static final List<JsonObject> COMMENTS = PlayerRoutes.comments;
    /** Follow-read ids removed from the user's kept items through RemoveFollowReadHandler. */
    static final Set<String> REMOVED = new HashSet<String>();
    /** Uploaded files by their path on the upload host. */
    static final Map<String, byte[]> FILES = new LinkedHashMap<String, byte[]>();
    static long nextId = 20001;

    static void register(StubServer s) {
        synchronized (COMMENTS) {
            COMMENTS.addAll(Seed.list(seed(), "comments"));
            COMMENTS.addAll(Seed.list(Seed.json("radio.json"), "comments"));
        }
        s.route(COMMENT_HOST, COMMENT_PATH, "QueryLastestCommentHandler", req -> Seed.datas(latest(req.param("targetId"), req.param("source"))));
        s.route(COMMENT_HOST, COMMENT_PATH, "QueryCommentSummaryHandler", req -> summary(req.param("targetId"), req.param("source")));
        s.route(COMMENT_HOST, COMMENT_PATH, "AddCommentHandler", req -> add(req));
        s.route(UPLOAD_HOST, "/upload", null, req -> upload(s, req));
        s.route(ListenLineRoutes.HOST, ListenLineRoutes.PATH, "QueryFollowReadByLabelHandler", req -> Seed.datas(byLabel(req.param("label"))));
        s.route(ListenLineRoutes.HOST, ListenLineRoutes.PATH, "QueryFollowReadDetailHandler", req -> detail(req.param("id")));
        s.route(ListenLineRoutes.HOST, ListenLineRoutes.PATH, "RemoveFollowReadHandler", req -> remove(req.param("id")));
    }

    static JsonObject seed() {
        return Seed.json("followread.json").getAsJsonObject();
    }

    static List<JsonObject> followReads() {
        return Seed.list(seed(), "followReads");
    }

    /** The comments of a target within a source, newest first. */
    static List<JsonObject> comments(String targetId, String source) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        synchronized (COMMENTS) {
            for (JsonObject c : Seed.filter(COMMENTS, "targetId", targetId)) {
                if (source == null || source.equals(Seed.text(c, "source"))) {
                    out.add(c.deepCopy());
                }
            }
        }
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(time(b), time(a));
            }
        });
        return out;
    }

    static long time(JsonObject c) {
        String t = Seed.text(c, "createTime");
        return t == null ? 0 : Long.parseLong(t);
    }

    /** The newest LATEST_SIZE top-level comments with every reply in their threads. */
    static List<JsonObject> latest(String targetId, String source) {
        List<JsonObject> all = comments(targetId, source);
        Set<String> kept = new HashSet<String>();
        for (JsonObject c : all) {
            if (isTop(c) && kept.size() < LATEST_SIZE) kept.add(Seed.text(c, "id"));
        }
        boolean grown = true;
        while (grown) {
            grown = false;
            for (JsonObject c : all) {
                if (!kept.contains(Seed.text(c, "id")) && kept.contains(Seed.text(c, "toTargetId"))) {
                    kept.add(Seed.text(c, "id"));
                    grown = true;
                }
            }
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : all) {
            if (kept.contains(Seed.text(c, "id"))) out.add(c);
        }
        return out;
    }

    static boolean isTop(JsonObject c) {
        String to = Seed.text(c, "toTargetId");
        return to == null || to.isEmpty() || "0".equals(to);
    }

    /** {"data":{"targetId","source","commentCount"}}. */
    static JsonObject summary(String targetId, String source) {
        JsonObject data = new JsonObject();
        data.addProperty("targetId", targetId);
        data.addProperty("source", source);
        data.addProperty("commentCount", comments(targetId, source).size());
        return Seed.data(data);
    }

    /** A comment from the posted Comment fields; null when it names no target or has nothing to say. */
    static JsonObject commentOf(Map<String, String> params) {
        JsonObject c = new JsonObject();
        for (String field : COMMENT_FIELDS) {
            String value = params.get(field);
            if (value == null) continue;
            if (field.equals("contentType") || field.equals("speakTime") || field.equals("createTime") || field.equals("replyCount")) {
                try {
                    c.addProperty(field, Long.parseLong(value.trim()));
                } catch (NumberFormatException e) {
                    c.addProperty(field, 0);
                }
            } else {
                c.addProperty(field, value);
            }
        }
        if (empty(c, "targetId") || empty(c, "source")) return null;
        if (empty(c, "content") && empty(c, "speakUrl") && empty(c, "imgUrl")) return null;
        if (empty(c, "toTargetId")) c.addProperty("toTargetId", "0");
        if (time(c) <= 0) c.addProperty("createTime", System.currentTimeMillis());
        return c;
    }

    static boolean empty(JsonObject o, String field) {
        String v = Seed.text(o, field);
        return v == null || v.trim().isEmpty();
    }

    static JsonObject store(JsonObject c) {
        synchronized (COMMENTS) {
            c.addProperty("id", nextId++);
            COMMENTS.add(c);
        }
        return c;
    }

    /** {"code":0,"msg","data":Comment} once stored; {"code":1,"msg"} for an empty or targetless post. */
    static JsonObject add(Req req) {
        JsonObject c = commentOf(req.params());
        if (c == null) return Seed.code(1, "评论为空");
        JsonObject o = Seed.code(0, "发表成功");
        o.add("data", store(c));
        return o;
    }

    /**
     * Keeps each file (parts file0, file1, ...) and serves it from http://api.example/upload/files/..;
     * answers {"code":"200","file0":url,...}. A post that carries a comment's fields (the detail
     * screen's voice reply) also stores the comment with the stored urls, image first and then audio.
     */
    static JsonObject upload(StubServer s, Req req) {
        JsonObject out = new JsonObject();
        List<String> fields = req.fileNames();
        if (fields.isEmpty()) {
            out.addProperty("code", "400");
            out.addProperty("msg", "no file");
            return out;
        }
        Map<String, String> params = req.params();
        boolean withImage = params.get("imgUrl") != null && !params.get("imgUrl").isEmpty();
        List<String> urls = new ArrayList<String>();
        for (int i = 0; i < fields.size(); i++) {
            String field = fields.get(i);
            String ext = extension(req.fileName(field));
            if (params.get("targetId") != null) {
                ext = withImage && i == 0 ? ".jpg" : ".amr";
            }
            String path;
            synchronized (FILES) {
                path = "/upload/files/" + (FILES.size() + 1) + ext;
                FILES.put(path, req.fileBytes(field));
            }
            final byte[] bytes = req.fileBytes(field);
            final String type = ext.equals(".jpg") || ext.equals(".png") ? "image/jpeg" : "application/octet-stream";
            s.route(UPLOAD_HOST, path, null, r -> Resp.bytes(type, bytes));
            String url = "http://" + UPLOAD_HOST + path;
            urls.add(url);
            out.addProperty(field, url);
        }
        if (params.get("targetId") != null) {
            Map<String, String> withUrls = new LinkedHashMap<String, String>(params);
            int i = 0;
            if (withImage) withUrls.put("imgUrl", urls.get(i++));
            if (params.get("speakUrl") != null && !params.get("speakUrl").isEmpty() && i < urls.size()) {
                withUrls.put("speakUrl", urls.get(i));
            }
            JsonObject c = commentOf(withUrls);
            if (c != null) out.add("comment", store(c));
        }
        out.addProperty("code", "200");
        return out;
    }

    static String extension(String name) {
        if (name == null || name.lastIndexOf('.') < 0) return ".bin";
        return name.substring(name.lastIndexOf('.')).toLowerCase();
    }

    /** A follow-read item as the app reads it: content encrypted, seed-only keys dropped. */
    static JsonObject sent(JsonObject item) {
        JsonObject copy = Seed.without(item, "createTime");
        copy.addProperty("content", Seed.encrypt(Seed.text(item, "content")));
        return copy;
    }

    /** The items whose source shows as that label, newest first. */
    static List<JsonObject> byLabel(String label) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        List<JsonObject> items = followReads();
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(time(b), time(a));
            }
        });
        for (JsonObject item : items) {
            if (label != null && label.equals(EToolUtils.getTypeLabel(Seed.text(item, "source")))) {
                out.add(sent(item));
            }
        }
        return out;
    }

    /**
     * {"data":FollowRead} from this seed, else from the lessons' sentences (ListenLineRoutes), else
     * a line of a player article (line id = article id * 100 + line number, PlayerRoutes): its
     * English text from that article, without audio of its own.
     */
    static JsonObject detail(String id) {
        JsonObject item = Seed.find(followReads(), "id", id);
        if (item != null) return Seed.data(sent(item));
        JsonObject lesson = ListenLineRoutes.followRead(id);
        if (lesson.get("data") != null && !lesson.get("data").isJsonNull()) return lesson;
        try {
            long lineId = Long.parseLong(id);
            JsonObject article = PlayerRoutes.article(String.valueOf(lineId / 100));
            List<JsonObject> lines = Seed.list(article, "lines");
            int n = (int) (lineId % 100);
            if (n >= 1 && n <= lines.size()) {
                JsonObject line = new JsonObject();
                line.addProperty("id", lineId);
                line.addProperty("content", Seed.text(lines.get(n - 1), "en"));
                line.addProperty("source", "listen");
                line.addProperty("fromId", Seed.text(article, "id"));
                line.addProperty("fromTitle", Seed.text(article, "title"));
                return Seed.data(sent(line));
            }
        } catch (NumberFormatException e) {
        }
        return Seed.data(null);
    }

    /** {"code":0} once a known item is removed from the kept ones; {"code":1} for an unknown or already removed id. */
    static JsonObject remove(String id) {
        JsonElement known = Seed.find(followReads(), "id", id);
        if (known == null) {
            JsonObject d = ListenLineRoutes.followRead(id);
            known = d.get("data") == null || d.get("data").isJsonNull() ? null : d.get("data");
        }
        synchronized (REMOVED) {
            if (known == null || !REMOVED.add(id)) return Seed.code(1, "跟读不存在");
        }
        return Seed.code(0, "删除成功");
    }
}
