/*
 * Converts downloaded HTTP responses into dictionary models or plain maps. parseWordQuery reads
 * one JSON word result into a WordQuery and turns any failure into null. parse returns the JSON
 * object unchanged, and parseMap flattens its top-level fields into strings.
 */
package com.tormevex.rtranslate;

import android.text.TextUtils;

import com.tormevex.base.http.DownloadResponse;
import com.tormevex.base.http.HttpResponses;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcotolParseUtil {


    public static WordQuery parseWordQuery(DownloadResponse dataResponse, String word) {
        try {
            JSONObject json = HttpResponses.asJsonObject(dataResponse);

            WordQuery query = new WordQuery();
            // Each element of the basic array is followed by a semicolon and a newline. When the
            // array is absent, the meaning is set to a fixed placeholder text instead.
            if (!json.isNull("basic")) {
                JSONArray basicArray = json.getJSONArray("basic");
                StringBuilder sbuilder = new StringBuilder("");
                for (int i = 0; i < basicArray.length(); i++) {
                    sbuilder.append(basicArray.getString(i)).append(";\n");
                }


                query.setMean(sbuilder.toString());
            } else {
                query.setMean("暂无");
            }

            query.setWord(word);

            // Phonetics are read only when lname is present. The US spelling comes from ussm when
            // that is non-empty, and otherwise from sm. If ussm exists but is empty and sm was
            // absent, the US spelling is set to the empty string.
            if (!json.isNull("lname")) {

                String sm = "";
                String spell = "";
                if (!json.isNull("sm")) {
                    spell = String.valueOf(json.get("sm"));

                    if (!TextUtils.isEmpty(spell)) {
                        sm = "美[" + spell + "]";
                        query.setUsSpell(sm);
                    }
                }

                if (!json.isNull("ussm")) {
                    spell = String.valueOf(json.get("ussm"));
                    if (!TextUtils.isEmpty(spell)) {
                        sm = "美[" + spell + "]";
                    }

                    query.setUsSpell(sm);
                }

                if (!json.isNull("uksm")) {
                    query.setSpell("英[" + json.get("uksm") + "]");
                }
            }

            return query;
        } catch (Exception e) {
        }

        // Reached only after an exception, such as a field of the wrong type. Any partly built
        // query is discarded and null is returned.
        return null;

    }


    public static JSONObject parse(DownloadResponse data) {
        return HttpResponses.asJsonObject(data);
    }

    /**
     * Each top-level value is stored through String.valueOf, so nested objects and arrays become
     * their JSON text. A JSONException keeps the entries read so far, and a null object gives an
     * empty map.
     */
    public static Map<String, String> parseMap(DownloadResponse data) {
        JSONObject json = HttpResponses.asJsonObject(data);
        Map<String, String> resultMap = new HashMap<String, String>();
        try {
            if (json != null) {
                Iterator<String> keys = json.keys();

                String key;
                while (keys.hasNext()) {
                    key = keys.next();
                    resultMap.put(key, String.valueOf(json.get(key)));
                }
            }
        } catch (JSONException e) {
        }

        return resultMap;

    }


}
