// Stand-in for com.youdao.dict.queryserver.local.LocalDictParser (Youdao offline dictionary
// library, not available): a small replacement that looks words up in the data file
// assets/dict/local_dict.txt, read once through the app's AssetManager. Each line there is
// "word<TAB>record" in the record format YDLocalDictEntity.parseFromRaw parses; lines starting
// with '#' are comments.
package com.youdao.dict.queryserver.local;

import com.tormevex.base.ETApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LocalDictParser {
    static final String DICT_FILE = "dict/local_dict.txt";

    private static List<SYDDictResult> entries;

    /**
     * The entries whose word starts with the given text, ignoring case, in alphabetical order (so
     * the word itself comes first), at most limit of them. Null when the data file can't be read.
     */
    public static ArrayList<SYDDictResult> lookUpDict(String word, int limit) {
        List<SYDDictResult> all = getEntries();
        if (all == null) {
            return null;
        }
        String prefix = word.toLowerCase(Locale.US);
        ArrayList<SYDDictResult> results = new ArrayList<SYDDictResult>();
        for (SYDDictResult entry : all) {
            if (results.size() >= limit) {
                break;
            }
            if (entry.getStrWord().toLowerCase(Locale.US).startsWith(prefix)) {
                results.add(entry);
            }
        }
        return results;
    }

    private static synchronized List<SYDDictResult> getEntries() {
        if (entries == null) {
            try {
                entries = load();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return entries;
    }

    private static List<SYDDictResult> load() throws IOException {
        List<SYDDictResult> list = new ArrayList<SYDDictResult>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                ETApplication.getInstance().getAssets().open(DICT_FILE), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                int tab = line.indexOf('\t');
                if (line.startsWith("#") || tab <= 0) {
                    continue;
                }
                list.add(new SYDDictResult(line.substring(0, tab), line.substring(tab + 1)));
            }
        } finally {
            reader.close();
        }
        Collections.sort(list, new Comparator<SYDDictResult>() {
            @Override
            public int compare(SYDDictResult a, SYDDictResult b) {
                return a.getStrWord().compareToIgnoreCase(b.getStrWord());
            }
        });
        return list;
    }
}
