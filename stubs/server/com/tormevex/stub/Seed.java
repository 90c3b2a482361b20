// Stand-in for the app's HTTP servers: the seed data and placeholder media shipped beside the
// stand-in API server, and the small lookups every part's routes run over them.
package com.tormevex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tormevex.base.util.EncryptUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads /seed/&lt;name&gt; and /media/... from the class path and offers lookups over JSON lists:
 * find/filter by a field, keyword search, paging and the reply envelopes.
 */
public final class Seed {

    private Seed() {
    }

    /** The parsed JSON of /seed/&lt;name&gt;; a fresh copy on every call, so routes may change it. */
    public static JsonElement json(String name) {
        try (Reader reader = new InputStreamReader(open("seed/" + name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new IllegalStateException("seed " + name + " unreadable", e);
        }
    }

    /** The bytes of a class path file such as "media/placeholder.mp3". */
    public static byte[] bytes(String path) {
        try (InputStream in = open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(path + " unreadable", e);
        }
    }

    private static InputStream open(String path) {
        String name = path.startsWith("/") ? path : "/" + path;
        InputStream in = Seed.class.getResourceAsStream(name);
        if (in == null) throw new IllegalStateException(name + " is not on the class path");
        return in;
    }

    /** The objects of a JSON array (a null or non-array element gives an empty list). */
    public static List<JsonObject> list(JsonElement array) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (array == null || !array.isJsonArray()) return out;
        for (JsonElement e : array.getAsJsonArray()) {
            if (e.isJsonObject()) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** The array under a key of an object, as a list of objects. */
    public static List<JsonObject> list(JsonElement object, String key) {
        if (object == null || !object.isJsonObject()) return new ArrayList<JsonObject>();
        return list(object.getAsJsonObject().get(key));
    }

    /** A field's value as text (numbers compare by their digits, so 12 and "12" match). */
    public static String text(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonPrimitive()) {
            if (e.getAsJsonPrimitive().isNumber()) {
                double d = e.getAsDouble();
                if (d == Math.rint(d) && !Double.isInfinite(d)) return String.valueOf((long) d);
            }
            return e.getAsString();
        }
        return e.toString();
    }

    /** The first object whose field equals the value, or null. */
    public static JsonObject find(List<JsonObject> list, String field, Object value) {
        String wanted = value == null ? null : String.valueOf(value);
        if (wanted == null) return null;
        for (JsonObject o : list) {
            if (wanted.equals(text(o, field))) return o;
        }
        return null;
    }

    /** Every object whose field equals the value. */
    public static List<JsonObject> filter(List<JsonObject> list, String field, Object value) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        String wanted = value == null ? null : String.valueOf(value);
        if (wanted == null) return out;
        for (JsonObject o : list) {
            if (wanted.equals(text(o, field))) out.add(o);
        }
        return out;
    }

    /** Objects where any of the fields contains the keyword, ignoring case; a blank keyword matches none. */
    public static List<JsonObject> search(List<JsonObject> list, String keyword, String... fields) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (keyword == null || keyword.trim().isEmpty()) return out;
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        for (JsonObject o : list) {
            for (String field : fields) {
                String v = text(o, field);
                if (v != null && v.toLowerCase(Locale.ROOT).contains(k)) {
                    out.add(o);
                    break;
                }
            }
        }
        return out;
    }

    /** One page of a list; pages count from 0 as the app sends them, a page past the end is empty. */
    public static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.max(0, page) * size;
        if (size <= 0 || from >= list.size()) return new ArrayList<T>();
        return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
    }

    /** A JSON array of the objects. */
    public static JsonArray array(List<? extends JsonElement> list) {
        JsonArray a = new JsonArray();
        for (JsonElement e : list) a.add(e);
        return a;
    }

    /** The list envelope {"datas":[...]}. */
    public static JsonObject datas(List<? extends JsonElement> list) {
        JsonObject o = new JsonObject();
        o.add("datas", array(list));
        return o;
    }

    /** The single-object envelope {"data":{...}}. */
    public static JsonObject data(JsonElement value) {
        JsonObject o = new JsonObject();
        o.add("data", value);
        return o;
    }

    /** The {"code":..,"msg":..} reply of the user API. */
    public static JsonObject code(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** A copy of the object without the named fields (seed-only keys the app does not read). */
    public static JsonObject without(JsonObject o, String... fields) {
        JsonObject copy = o.deepCopy();
        for (String f : fields) copy.remove(f);
        return copy;
    }

    /** Text in the app's content encoding: EncryptUtil's cipher, then base64, as the app decrypts it. */
    public static String encrypt(String text) {
        try {
            return EncryptUtil.encodeBase64(EncryptUtil.encrypt(text));
        } catch (Exception e) {
            throw new IllegalStateException("content cipher failed", e);
        }
    }
}
