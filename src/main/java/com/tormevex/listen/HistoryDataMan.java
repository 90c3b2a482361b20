/*
 * Keeps the listen search history as one JSON array string in prefs. Each change reads the whole
 * list, edits it and writes it all back. One lazily created instance is shared by every caller.
 * Stored entries are trimmed, unique and at most MAX_SIZE.
 */
package com.tormevex.listen;

import android.text.TextUtils;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.SuperDataMan;

import java.util.ArrayList;
import java.util.List;

/**
 * The search history of the listen search, newest first, kept in prefs as a JSON list.
 */
public class HistoryDataMan extends SuperDataMan {
    private static final String KEY = "listen_query_history_keywords";
    private static final int MAX_SIZE = 12;

    private static HistoryDataMan dataMan;

    private HistoryDataMan() {
    }

    /**
     * synchronized so two threads calling for the first time cannot create two instances.
     */
    public synchronized static HistoryDataMan getHistoryDataMan() {
        if (dataMan == null) {
            dataMan = new HistoryDataMan();
        }
        return dataMan;
    }

    public List<String> getHistoryBookQueryKeywords() {
        List<String> words = new ArrayList<String>();
        String temp = getPref(KEY, "");
        if (!TextUtils.isEmpty(temp)) {
            try {
                // Gson parses into an untyped List, so each element is turned back into text with
                // String.valueOf. Damaged JSON is caught and gives an empty list instead of an
                // error.
                List list = ETMan.getMananger().getGson().fromJson(temp, List.class);
                for (Object o : list) {
                    words.add(String.valueOf(o));
                }
            } catch (Exception e) {
            }
        }
        return words;
    }

    /**
     * Puts the keyword first; an earlier entry of the same word moves up instead of repeating, and
     * the oldest entries drop off past MAX_SIZE.
     */
    public void addHistoryBookQueryKeyword(String keyword) {
        if (keyword == null || keyword.trim().length() < 1) return;
        String word = keyword.trim();
        List<String> words = getHistoryBookQueryKeywords();
        // Example: with history [b, a, c] and keyword " a ", the trimmed "a" is removed and put
        // back first, giving [a, b, c].
        words.remove(word);
        words.add(0, word);
        // Only the end of the list, the oldest entry, is dropped, so a 13th word pushes out the
        // last one.
        while (words.size() > MAX_SIZE) {
            words.remove(words.size() - 1);
        }
        savePref(KEY, ETMan.getMananger().getGson().toJson(words));
    }

    public void clearHistoryBookQueryKeyword() {
        removePref(KEY);
    }
}
