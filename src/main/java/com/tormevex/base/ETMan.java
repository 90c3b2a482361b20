/*
 * Lazily created singleton that builds one Gson when constructed and hands the same instance to
 * every caller. All JSON parsing and writing through it follow the @Expose-only rule.
 */
package com.tormevex.base;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Holds the shared Gson. Only fields marked with @Expose are written and read, so bean fields
 * kept for the screen alone (such as WordBook.isSpecial) stay out of caches and requests.
 */
public class ETMan {
    private static ETMan mananger;

    private final Gson gson;

    private ETMan() {
        gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }

    public static synchronized ETMan getMananger() {
        if (mananger == null) {
            mananger = new ETMan();
        }
        return mananger;
    }

    public Gson getGson() {
        return gson;
    }
}
