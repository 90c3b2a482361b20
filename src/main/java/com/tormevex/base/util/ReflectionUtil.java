/*
 * Converts between server JSON and beans without annotations. fillMapByReflect reads the objects
 * under "datas", or in every object array of a JSONObject. fillObjectByReflect sets each field by
 * name through convert, which coerces Gson's doubles, text and nested maps into the field's
 * declared type. getPostUrlDataByReflect goes the other way and turns a bean's non-null fields
 * into form params. normalize turns whole doubles back into longs so text and nested values read
 * as 12, not 12.0.
 */
package com.tormevex.base.util;

import com.google.gson.Gson;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fills beans from the maps that Gson (or org.json) makes of the servers' JSON, field by field by
 * name, and turns beans into form params. Gson reads every JSON number as a double, so numbers
 * are converted to the field's type; a value that does not fit its field leaves the field as it
 * was.
 */
public class ReflectionUtil {
    /** Reads nested values into field types; unlike ETMan's Gson it does not need @Expose. */
    private static final Gson GSON = new Gson();

    /**
     * Builds a bean of clazz for each map in the list under "datas" (a list, or the JSON text of
     * one). Without such a list the result is empty.
     */
    public static <T> List<T> fillMapByReflect(Class<T> clazz, Map map) {
        List<T> result = new ArrayList<T>();
        if (map == null) {
            return result;
        }
        Object datas = map.get("datas");
        // A String under datas is parsed as a JSON array, giving a list of maps, numbers and
        // strings as Gson reads them.
        if (datas instanceof String) {
            datas = GSON.fromJson((String) datas, List.class);
        }
        if (datas instanceof Collection) {
            for (Object item : (Collection) datas) {
                // Elements already of clazz are kept as they are. Elements that are neither that
                // class nor a map, such as numbers, are dropped.
                if (clazz.isInstance(item)) {
                    result.add((T) item);
                } else if (item instanceof Map) {
                    result.add(fillObjectByReflect(clazz, (Map) item));
                }
            }
        }
        return result;
    }

    /**
     * Copies the JSON object into a map in which every array of objects becomes a list of beans
     * of clazz (so {"datas":[...]} gives the beans under "datas"); other values are kept as they
     * are.
     */
    public static HashMap fillMapByReflect(Class clazz, JSONObject object) throws JSONException {
        HashMap result = new HashMap();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            if (value instanceof JSONArray) {
                // Each array is parsed again by Gson so its elements become maps and lists instead
                // of org.json objects.
                List items = GSON.fromJson(value.toString(), List.class);
                boolean allMaps = true;
                for (Object item : items) {
                    // An empty array counts as all maps and becomes an empty bean list. An array
                    // with any element that is not an object, like [1, 2], is kept as the
                    // JSONArray.
                    allMaps &= item instanceof Map;
                }
                if (!allMaps) {
                    result.put(key, value);
                    continue;
                }
                Map wrapper = new HashMap();
                wrapper.put("datas", items);
                // Wrapping the list under "datas" reuses the list method, so each map becomes a
                // bean through fillObjectByReflect.
                result.put(key, fillMapByReflect(clazz, wrapper));
            } else if (value instanceof JSONObject) {
                // Nested objects become ordered maps, not beans.
                result.put(key, GSON.fromJson(value.toString(), LinkedHashMap.class));
            } else {
                // JSONObject.NULL becomes a real null so callers can test for null.
                result.put(key, value == JSONObject.NULL ? null : value);
            }
        }
        return result;
    }

    /**
     * Makes a bean of clazz and sets each field (of the class and its superclasses) whose name is
     * a key of map. Returns null for a null map.
     */
    public static <T> T fillObjectByReflect(Class<T> clazz, Map map) {
        if (map == null) {
            return null;
        }
        // Gson makes the instance: with the no-arg constructor when there is one.
        T object = GSON.fromJson("{}", clazz);
        // Walking up to Object fills inherited fields too; a field hidden by a subclass field of
        // the same name is also set from the same key.
        for (Class c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Static and final fields are skipped. So is any field whose name is not a key,
                // which keeps its value from construction.
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)
                        || !map.containsKey(field.getName())) {
                    continue;
                }
                try {
                    // Text that is not a number, like "abc" for an int field, throws
                    // NumberFormatException inside convert and is caught below.
                    Object value = convert(map.get(field.getName()), field.getType(), field.getGenericType());
                    // A null cannot go into a primitive. So "" for an int field leaves the field
                    // as it was, while an Integer field becomes null.
                    if (value == null && field.getType().isPrimitive()) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(object, value);
                } catch (Exception e) {
                    // the value does not fit the field: the field keeps its value
                }
            }
        }
        return object;
    }

    /**
     * The non-null instance fields of a bean (or the entries of a map) as form params.
     */
    public static List<NameValuePair> getPostUrlDataByReflect(Object object) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        if (object == null) {
            return pairs;
        }
        if (object instanceof Map) {
            for (Object o : ((Map) object).entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                // Map entries with a null key or value are left out, and values are sent as their
                // String.valueOf text.
                if (entry.getKey() != null && entry.getValue() != null) {
                    pairs.add(new BasicNameValuePair(String.valueOf(entry.getKey()), String.valueOf(entry.getValue())));
                }
            }
            return pairs;
        }
        // Private and inherited fields are included. getDeclaredFields has no fixed order, so the
        // order of the params is not defined.
        for (Class c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(object);
                    if (value != null) {
                        // Each value is sent as its String.valueOf text, so a nested bean or list
                        // is sent as its toString gives it.
                        pairs.add(new BasicNameValuePair(field.getName(), String.valueOf(value)));
                    }
                } catch (Exception e) {
                    // a field that can't be read is not sent
                }
            }
        }
        return pairs;
    }

    private static Object convert(Object value, Class type, Type genericType) {
        if (value == null) {
            return null;
        }
        if (type == String.class) {
            // Maps and lists put into a String field are stored as their JSON text. Other values
            // are stored as text after normalize, so 12.0 becomes "12".
            if (value instanceof Map || value instanceof Collection) {
                return GSON.toJson(value);
            }
            return String.valueOf(normalize(value));
        }
        if (type == int.class || type == Integer.class) {
            // toNumber accepts numbers and numeric text, and the cast then narrows, so 3.7 or
            // "3.7" into an int gives 3.
            Number n = toNumber(value);
            return n == null ? null : Integer.valueOf(n.intValue());
        }
        if (type == long.class || type == Long.class) {
            Number n = toNumber(value);
            return n == null ? null : Long.valueOf(n.longValue());
        }
        if (type == double.class || type == Double.class) {
            Number n = toNumber(value);
            return n == null ? null : Double.valueOf(n.doubleValue());
        }
        if (type == float.class || type == Float.class) {
            Number n = toNumber(value);
            return n == null ? null : Float.valueOf(n.floatValue());
        }
        if (type == short.class || type == Short.class) {
            Number n = toNumber(value);
            return n == null ? null : Short.valueOf(n.shortValue());
        }
        if (type == byte.class || type == Byte.class) {
            Number n = toNumber(value);
            return n == null ? null : Byte.valueOf(n.byteValue());
        }
        if (type == boolean.class || type == Boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            if (value instanceof Number) {
                // Any non-zero number is true, so 1.0 and -2 both give true.
                return ((Number) value).doubleValue() != 0;
            }
            String s = String.valueOf(value).trim();
            // Other text is true only for "true" in any case or for "1"; "yes" gives false.
            return "true".equalsIgnoreCase(s) || "1".equals(s);
        }
        // Values already of the field's type are kept, unless they are collections whose elements
        // must become beans.
        if (type.isInstance(value) && !needsElementConversion(value, genericType)) {
            return value;
        }
        // Anything else goes through a Gson tree to the declared generic type, e.g. a list of maps
        // into a List<Bean> field or a map into a bean field.
        return GSON.fromJson(GSON.toJsonTree(normalize(value)), genericType);
    }

    /** A collection whose declared element type is a bean, not Object or a wildcard. */
    private static boolean needsElementConversion(Object value, Type genericType) {
        if (!(value instanceof Collection) || !(genericType instanceof ParameterizedType)) {
            return false;
        }
        Type element = ((ParameterizedType) genericType).getActualTypeArguments()[0];
        // List<Bean> or List<String> gives true; a raw List, List<Object> or List<?> keeps the
        // list as it is.
        return element instanceof Class && element != Object.class;
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        String s = String.valueOf(value).trim();
        if (s.length() == 0) {
            return null;
        }
        // Text without a dot or exponent is read as a whole number, so "12" gives 12L and "1e3"
        // gives 1000.0. Text that is not a number throws NumberFormatException.
        if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
            return Long.valueOf(s);
        }
        return Double.valueOf(s);
    }

    /** Whole-number doubles (Gson's way of reading 12) become longs, at any depth. */
    private static Object normalize(Object value) {
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            // 9.0E15 stays below 2 to the 53rd, past which doubles cannot hold every whole number,
            // so only exactly held values convert: 12.0 gives 12L and 12.5 stays a double.
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9.0E15) {
                return Long.valueOf((long) d);
            }
            return value;
        }
        if (value instanceof Map) {
            // LinkedHashMap keeps the original key order.
            Map result = new LinkedHashMap();
            for (Object o : ((Map) value).entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                result.put(entry.getKey(), normalize(entry.getValue()));
            }
            return result;
        }
        if (value instanceof Collection) {
            List result = new ArrayList();
            for (Object o : (Collection) value) {
                result.add(normalize(o));
            }
            return result;
        }
        return value;
    }
}
