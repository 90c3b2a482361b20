// Stand-in for the app's HTTP servers: the Youdao dictionary, translation and voice endpoints
// (dict.youdao.com, fanyi.youdao.com), the voice upload file servers and the translate report
// (UpdateTranslateHandler), answered from seed/translate.json.
package com.tormevex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Seed layout: {"words":[{word, uk, us, means:[..], trans}], "sentences":[{orgSent, tranSent}]}.
 * Text is translated word by word with the trans glosses: English tokens to Chinese, Chinese runs to
 * English by longest match. Uploaded files are kept in memory and served back at the url answered.
 */
public class TranslateRoutes {

    static final String DICT_HOST = "dict.youdao.com";
    static final String FANYI_HOST = "fanyi.youdao.com";
    static final String[] UPLOAD_HOSTS = {"filesystem.example", "files.example"};
    static final String UPLOAD_PATH = "/filesystem/file.s";

    private static final Pattern ENGLISH = Pattern.compile("[A-Za-z]+(?:'[A-Za-z]+)?");

    /** The translate reports received (content, result, speakUrl, speakTime), oldest first. */
    public static final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Uploaded files by the url answered for them. */
    public static final Map<String, byte[]> uploads = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());

    static void register(StubServer s) {
        s.route(DICT_HOST, "/jsonresult", null, req -> jsonResult(req.param("q")));
        // Every request gets the same placeholder mp3 here, whatever word the query names, unlike
        // Youdao's dictvoice, which answers with audio of the word asked for.
        s.route(DICT_HOST, "/dictvoice", null, req -> Resp.bytes("audio/mpeg", Seed.bytes("media/placeholder.mp3")));
        s.route(FANYI_HOST, "/appapi/translate", null, req -> appTranslate(req.param("q")));
        s.route(FANYI_HOST, "/appapi/tran", null, req -> sentences(req.param("q")));
        s.route(FANYI_HOST, "/openapi.do", null, req -> openApi(queryParam(req, "q")));
        for (String host : UPLOAD_HOSTS) {
            s.route(host, UPLOAD_PATH, null, req -> upload(s, host, req));
        }
        s.route("ecomment.app.example", "/api/api.s", "UpdateTranslateHandler", req -> updateTranslate(req));
    }

    static List<JsonObject> words() {
        return Seed.list(Seed.json("translate.json"), "words");
    }

    /** The entry of a word, ignoring case; null when the dictionary lacks it. */
    static JsonObject entry(String word) {
        if (word == null) return null;
        return Seed.find(words(), "word", word.trim().toLowerCase(Locale.ROOT));
    }

    /** {basic:[means], lname, uksm, ussm} for a known word; {} (no meaning) otherwise. */
    static JsonObject jsonResult(String q) {
        JsonObject out = new JsonObject();
        JsonObject e = entry(q);
        if (e != null) {
            out.add("basic", e.get("means").deepCopy());
            out.addProperty("lname", "英汉翻译");
            out.addProperty("uksm", Seed.text(e, "uk"));
            out.addProperty("ussm", Seed.text(e, "us"));
        }
        return out;
    }

    /** {"fanyi":{"trans": url-encoded translation}} as the app URL-decodes it. */
    static JsonObject appTranslate(String q) throws UnsupportedEncodingException {
        JsonObject fanyi = new JsonObject();
        fanyi.addProperty("input", q);
        fanyi.addProperty("trans", URLEncoder.encode(translate(q), "utf-8"));
        JsonObject out = new JsonObject();
        out.add("fanyi", fanyi);
        return out;
    }

    /** {"translation":[text], "query", "errorCode":0}. */
    static JsonObject openApi(String q) {
        JsonObject out = new JsonObject();
        JsonArray translation = new JsonArray();
        // The text is only glossed word by word from the seed dictionary, not translated as
        // Youdao's service does, and errorCode is always 0.
        translation.add(translate(q));
        out.add("translation", translation);
        out.addProperty("query", q);
        out.addProperty("errorCode", 0);
        return out;
    }

    /** {"sentences":[{orgSent, tranSent}]}: the seed sentences holding the word or one of its forms. */
    static JsonObject sentences(String q) {
        JsonArray list = new JsonArray();
        String word = q == null ? "" : q.trim().toLowerCase(Locale.ROOT);
        for (JsonObject s : Seed.list(Seed.json("translate.json"), "sentences")) {
            Matcher m = ENGLISH.matcher(Seed.text(s, "orgSent"));
            while (m.find()) {
                if (!word.isEmpty() && word.equals(stem(m.group().toLowerCase(Locale.ROOT), word))) {
                    list.add(s);
                    break;
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("sentences", list);
        return out;
    }

    /** The token itself, or the word when the token is the word with a plain ending (s, es, ed, d, ing). */
    static String stem(String token, String word) {
        if (token.startsWith(word)) {
            String ending = token.substring(word.length());
            if (ending.matches("|s|es|ed|d|ing")) return word;
        }
        return token;
    }

    /**
     * Word by word: each English token becomes its gloss (a token with a plain ending the gloss of its
     * word, an unknown token stays); each Chinese run is matched longest first against the glosses
     * and becomes the words; other characters stay. A space is kept, or put, only next to English.
     */
    static String translate(String text) {
        if (text == null) return "";
        List<JsonObject> words = words();
        List<String> pieces = new ArrayList<String>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (isAscii(c)) {
                Matcher m = ENGLISH.matcher(text);
                m.find(i);
                pieces.add(gloss(words, m.group()));
                i = m.end();
            } else if (c >= 0x4e00 && c <= 0x9fa5) {
                JsonObject best = null;
                int bestLength = 0;
                for (JsonObject w : words) {
                    String trans = Seed.text(w, "trans");
                    if (trans.length() > bestLength && text.startsWith(trans, i)) {
                        best = w;
                        bestLength = trans.length();
                    }
                }
                pieces.add(best == null ? String.valueOf(c) : Seed.text(best, "word"));
                i += best == null ? 1 : bestLength;
            } else {
                pieces.add(String.valueOf(c));
                i++;
            }
        }
        StringBuilder out = new StringBuilder();
        for (int k = 0; k < pieces.size(); k++) {
            String p = pieces.get(k);
            boolean afterEnglish = out.length() > 0 && isAscii(out.charAt(out.length() - 1));
            if (p.trim().isEmpty()) {
                boolean beforeEnglish = k + 1 < pieces.size() && isAscii(pieces.get(k + 1).charAt(0));
                if (afterEnglish || beforeEnglish) out.append(' ');
                continue;
            }
            if (afterEnglish && isAscii(p.charAt(0))) out.append(' ');
            out.append(p);
        }
        return out.toString().replaceAll(" +", " ").trim();
    }

    private static boolean isAscii(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    private static String gloss(List<JsonObject> words, String token) {
        String lower = token.toLowerCase(Locale.ROOT);
        for (JsonObject w : words) {
            String word = Seed.text(w, "word");
            if (word.equals(stem(lower, word))) return Seed.text(w, "trans");
        }
        return token;
    }

    /** A parameter of the url's own query (the form may carry the same name). */
    static String queryParam(Req req, String name) {
        String query = req.query();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) return Req.decode(pair.substring(eq + 1));
        }
        return null;
    }

    /** Keeps each file and answers {"code":"200", "<field>": url} per file field (file0, file1, ...). */
    static synchronized JsonObject upload(StubServer s, String host, Req req) {
        JsonObject out = new JsonObject();
        if (req.fileNames().isEmpty()) {
            out.addProperty("code", "400");
            return out;
        }
        for (String field : req.fileNames()) {
            String name = req.fileName(field);
            String ext = name != null && name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "";
            String path = "/files/" + (uploads.size() + 1) + ext;
            String url = "http://" + host + path;
            final byte[] bytes = req.fileBytes(field);
            uploads.put(url, bytes);
            s.route(host, path, null, r -> Resp.bytes("application/octet-stream", bytes));
            out.addProperty(field, url);
        }
        out.addProperty("code", "200");
        return out;
    }

    /** Keeps the report; the app sends each value URL-encoded before the form encoding. */
    static synchronized JsonElement updateTranslate(Req req) {
        Map<String, String> report = new LinkedHashMap<String, String>();
        for (String key : new String[]{"content", "result", "speakUrl", "speakTime"}) {
            report.put(key, Req.decode(req.param(key)));
        }
        reports.add(report);
        return Seed.code(200, "ok");
    }
}
