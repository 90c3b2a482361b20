/*
 * Looks words up in a bundled local dictionary library and turns its raw results into app models.
 * query builds a WordQuery from the entry that queryWord picks for one word. querySuggest turns up
 * to 20 dictionary hits into WordBook suggestions, cutting each meaning out with getInnerText.
 * Every method is static and keeps no state between calls; empty input or no match gives null or
 * an empty list.
 */
package com.tormevex.rtranslate;

import android.text.TextUtils;

import com.tormevex.rwordbook.WordBook;
import com.youdao.dict.common.model.YDLocalDictEntity;
import com.youdao.dict.queryserver.local.LocalDictParser;
import com.youdao.dict.queryserver.local.SYDDictResult;

import java.util.ArrayList;
import java.util.List;

public class DictLookUp {

    /**
     * Returns null when no entry matches or the entry has no translation list. Each translation is
     * followed by a semicolon and a newline, so "a" and "b" become "a;" newline "b;" newline, and
     * an empty list gives an empty meaning. Each phonetic is set only when it is non-empty, so a
     * missing one leaves that field unset rather than holding an empty label.
     */
    public static WordQuery query(String word) {
        YDLocalDictEntity entity = queryWord(word);
        if (entity != null && entity.translations != null) {
            WordQuery wordQuery = new WordQuery();
            List<String> translations = entity.translations;
            StringBuilder stringBuilder = new StringBuilder("");
            for(int i = 0; i < translations.size(); i++) {
                stringBuilder.append(translations.get(i)).append(";\n");
            }
            String speUs = entity.phoneticUS;
            String speUk = entity.phoneticUK;
            if (!TextUtils.isEmpty(speUk)) {
                wordQuery.setSpell("英/" + speUk + "/");
            }
            if (!TextUtils.isEmpty(speUs)) {
                wordQuery.setUsSpell("美/" + speUs + "/");
            }
            wordQuery.setWord(word);
            wordQuery.setMean(stringBuilder.toString());
            return wordQuery;
        }
        return null;
    }

    // An exact match wins; otherwise the last case-insensitive match is used.
    public static YDLocalDictEntity queryWord(String inputWord) {

        YDLocalDictEntity entityWidget = null;
        if (!TextUtils.isEmpty(inputWord)){
            // At most 20 candidates are fetched. A later case-insensitive match replaces an
            // earlier one, but an exact match anywhere in the list returns at once. For input
            // "apple" with hits "Apple" then "APPLE", the APPLE entry is used. If "apple" itself
            // is also among the hits, that entry wins instead.
            ArrayList<SYDDictResult> results = LocalDictParser.lookUpDict(inputWord, 20);
            if (results != null) {
                for (SYDDictResult result : results) {
                    if (inputWord.equals(result.getStrWord())) {
                        return YDLocalDictEntity.parseFromRaw(result);
                    } else if (inputWord.toLowerCase().equals(result.getStrWord().toLowerCase())) {
                        entityWidget = YDLocalDictEntity.parseFromRaw(result);
                    }
                }
            }
        }
        return entityWidget;

    }

    public static List<WordBook> querySuggest(String word) {

        List<WordBook> wordSuggests = new ArrayList<WordBook>();
        if (!TextUtils.isEmpty(word)) {


            // querySuggestResults never returns null, so the loop needs no guard. Each hit keeps
            // its spelling as is, but only the inner part of its interpretation is kept.
            for (SYDDictResult mydic : querySuggestResults(word)) {
                String str = mydic.getStrWord();
                String mean = mydic.getStrInterp();
                WordBook suggest = new WordBook();
                suggest.setWord(str);
                suggest.setMeans(getInnerText(mean));
                wordSuggests.add(suggest);
            }
        } else {
            wordSuggests = new ArrayList<WordBook>();

        }
        return wordSuggests;
    }

    // Extracts the text between the literal "\n" marker and "$#@".
    private static String getInnerText(String str) {
        String mean = "";
        try {
            // The search is for a literal backslash followed by n, which is two characters, so the
            // start index skips 2. Raw text x, backslash, n, foo, $#@ yields foo. A null input, or
            // an end marker that comes before the start, throws; the exception is caught and the
            // result is the empty string.
            int start = str.indexOf("\\n");
            int end = str.indexOf("$#@");
            if (start >= 0 && end >= 0) {
                mean = str.substring(start + 2, end);
            }
        } catch (Exception e) {
        }

        return mean;

    }

    private static List<SYDDictResult> querySuggestResults(String inputWord) {
        ArrayList<SYDDictResult> results;

        if (TextUtils.isEmpty(inputWord)) {
            results = new ArrayList<SYDDictResult>();
        } else {

            // A missing result becomes an empty list so that callers can iterate directly.
            results = LocalDictParser.lookUpDict(inputWord, 20);
            if (results == null) {
                results = new ArrayList<SYDDictResult>();
            }
        }
        return results;
    }


}
