/*
 * Keeps the word-book data in preferences through SuperDataMan's savePref and getPref: the
 * word-book catalogue, each book's word list, each article's words, the words remembered per book,
 * a running remembered total and a dated log of remembered words. The list* methods call handle
 * with a converter that parses the JSON reply, fills typed objects through ReflectionUtil and
 * writes them to the cache. The loadCache* methods read that cache back. The level stored under
 * "cet_level" picks which catalogue is requested. The dated log lives in a static list that
 * getDataMan loads once, and saveWordStat and listRecentWordStats read and rewrite it.
 */
package com.tormevex.rwordbook;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.EncryptUtil;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 单词本数据管理器
 * 1、缓存单词本目录
 * 2、缓存记住的单词
 * 3、缓存正在学习的单词本
 */
public class WordMenuDataMan extends SuperDataMan {

    /**
     * Single shared instance, created lazily under the class lock in getDataMan.
     */
    private static WordMenuDataMan dataMan;
    /**
     * In-memory copy of the dated log kept under "wordbook_wordstats", oldest record first; being
     * static, every caller sees the same list, and each change in saveWordStat rewrites the whole
     * list to preferences.
     */
    private static List<WordStat> wordStats = new ArrayList<>();

    private WordMenuDataMan() {
    }

    public static synchronized WordMenuDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new WordMenuDataMan();
            // Runs only when the instance is first made, so the log is read from preferences once
            // per process.
            dataMan.loadWordStats();
        }

        return dataMan;
    }

    public void clearRememberedWords(String code) {
        // An empty string makes getRememberedWords return an empty list; the running total under
        // "etata_rememberwords_count" is not lowered.
        savePref("etata_words_remembered_" + code, "");
    }

    public void addRememberCount(String word) {
        // Reads the current total and stores it plus one, e.g. 41 becomes 42; the total spans all
        // books.
        savePref("etata_rememberwords_count", getRememberedCount() + 1);
    }

    public int getRememberedCount() {
        return (Integer) getPref("etata_rememberwords_count", 0);
    }

    public void addRememberedWords(String code, String word) {
        List<String> words = getRememberedWords(code);
        // Lower-casing before the check and the store makes "Apple" and "apple" count once; a
        // duplicate changes nothing, while a new word raises the total, rewrites this book's list
        // and logs a dated record.
        word = word.toLowerCase();
        if (!words.contains(word)) {
            addRememberCount(word);
            words.add(word);
            String json = ETMan.getMananger().getGson().toJson(words);
            savePref("etata_words_remembered_" + code, json);
            saveWordStat(word);
        }
    }

    public int getRememberedWordsCount(String code) {
        return getRememberedWords(code).size();
    }

    public List<String> getRememberedWords(String code) {
        String json = (String) getPref("etata_words_remembered_" + code, "");
        // An absent or empty value yields a new empty list; otherwise Gson reads the stored JSON
        // array, whose string items come back as Strings.
        List<String> words = TextUtils.isEmpty(json) ? new ArrayList<String>() : ETMan.getMananger().getGson().fromJson(json, List.class);
        return words;
    }

    /**
     * Returns at most 15 cached words of the book, in cached order, whose lower-cased form is not
     * in the remembered list; with nothing cached the result is empty. Example: 40 cached words
     * with the first 3 remembered gives words 4 to 18.
     */
    public List<WordBook> generateUnRememberedWords(String code) {
        List<String> rememberedWords = getRememberedWords(code);
        List<WordBook> words = loadCacheMenuWords(code);

        List<WordBook> unremmberWords = new ArrayList<>();
        int count = 0;

        for (WordBook word : words) {
            if (!rememberedWords.contains(word.getWord().toLowerCase())) {
                unremmberWords.add(word);
                count++;
            }

            // Checked after adding, so the loop stops as soon as the 15th word is taken.
            if (count >= 15) {
                break;
            }
        }

        return unremmberWords;
    }

    public String getCetLevel() {
        // Defaults to "cet4" when no level has been saved; listWordMenus puts this value in its
        // request.
        return (String) getPref("cet_level", "cet4");
    }

    public void saveLevelNoSense(){
        savePref("cet_level", "all");
    }

    public void saveGaokaoLevel(){
        savePref("cet_level", "gaokao");
    }

    public void saveCetLevel(String level) {
        savePref("cet_level", level);
    }

    public void setCet4Level() {
        saveCetLevel("cet4");
    }

    public void setCet6Level() {
        saveCetLevel("cet6");
    }

    public void listWordMenus(HttpModuleHandleListener act) {

        Map<String, String> param = new HashMap<>();
        // The converter runs on the reply text, and its return value is what act receives.
        handle("http://ecomment.example/appapi/api.s?h=QueryWordMenusHandler&type=" + getCetLevel(), param, act,
                new IHttpJsonConvert() {

                    @Override
                    public Object convert(String json) {

                        List<WordBookMenu> datas = new ArrayList<>();
                        try {
                            Map<String, Object> map = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                            datas = ReflectionUtil.fillMapByReflect(WordBookMenu.class, map);
                        } catch (Exception e) {
                            // On a parse failure the empty list is returned and nothing is cached,
                            // so any earlier cached catalogue stays.
                            return datas;
                        }

                        try {
                            // A failure while caching is ignored, so the parsed list is still
                            // returned.
                            saveWordMenus(datas);
                        } catch (Exception e) {
                        }
                        return datas;
                    }
                });

    }

    public List<WordBookMenu> loadCacheWordMenus() {
        String json = (String) getPref("etata_wordmenus", "");
        List<WordBookMenu> datas = new ArrayList<>();

        if (TextUtils.isEmpty(json)) {
            return datas;
        }

        // The cache holds a bare JSON array; wrapping it under "datas" hands fillMapByReflect a
        // map, the same argument type it gets for the server reply.
        List<Map<String, Object>> list = ETMan.getMananger().getGson().fromJson(json, List.class);
        Map<String, Object> map = new HashMap<>();
        map.put("datas", list);
        datas = ReflectionUtil.fillMapByReflect(WordBookMenu.class, map);
        return datas;
    }

    public void saveWordMenus(List<WordBookMenu> menus) {
        String json = ETMan.getMananger().getGson().toJson(menus);
        savePref("etata_wordmenus", json);
    }

    public void listMenuWords(final String wordbook, HttpModuleHandleListener act) {
        Map<String, String> param = new HashMap<>();
        handle("http://ecomment.example/appapi/api.s?h=QueryMenuWordsHandler&code=" + wordbook, param, act,
                new IHttpJsonConvert() {

                    @Override
                    public Object convert(String json) {

                        List<WordBook> datas = new ArrayList<>();
                        try {
                            Map<String, Object> map = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                            datas = ReflectionUtil.fillMapByReflect(WordBook.class, map);

                            // 服务端返回的单词经过加密和 Base64 编码
                            if(datas!=null) {
                                for (WordBook word : datas) {
                                    String s = word.getWord();
                                    if (!TextUtils.isEmpty(s)) {
                                        word.setWord(EncryptUtil.decrypt(EncryptUtil.decodeBase64(s)));
                                    }
                                }
                            }

                            // Saving after decoding means the cache holds readable words; if
                            // parsing or decoding throws, nothing is cached and the list as filled
                            // so far is returned.
                            saveMenuWords(wordbook, datas);
                        } catch (Exception e) {

                        }
                        return datas;
                    }
                });
    }

    public List<WordBook> loadCacheMenuWords(String wordbook) {
        String json = (String) getPref("etata_menuwords_" + wordbook, "");
        List<WordBook> datas = new ArrayList<>();

        if (TextUtils.isEmpty(json)) {
            return datas;
        }

        List<Map<String, Object>> list = ETMan.getMananger().getGson().fromJson(json, List.class);
        Map<String, Object> map = new HashMap<>();
        map.put("datas", list);
        datas = ReflectionUtil.fillMapByReflect(WordBook.class, map);

        return datas;
    }

    public void saveMenuWords(String menuCode, List<WordBook> words) {
        String json = ETMan.getMananger().getGson().toJson(words);
        savePref("etata_menuwords_" + menuCode, json);
        // A separate flag lets isCachedMenuWords answer without parsing the word list;
        // WordbookMenuAdapter uses it to hide the download icon.
        savePref("etata_menuwords_" + menuCode + "_flag", "1");
    }

    public boolean isCachedMenuWords(String wordbook) {
        // Any value other than "1", including the default "0", means the book's words are not
        // cached.
        return "1".equals(getPref("etata_menuwords_" + wordbook + "_flag", "0"));
    }

    public void listActicleWords(final String acticleId, final String acticleType, HttpModuleHandleListener act) {

        Map<String, String> param = new HashMap<>();
        handle("http://ecomment.example/appapi/api.s?h=QueryActicleWordsHandler&id=" + acticleId + "&type=" + acticleType, param, act,
                new IHttpJsonConvert() {

                    @Override
                    public Object convert(String json) {

                        List<WordBook> datas = new ArrayList<WordBook>();
                        try {
                            Map<String, Object> map = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                            datas = ReflectionUtil.fillMapByReflect(WordBook.class, map);
                        } catch (Exception e) {
                            // As in listWordMenus, a parse failure returns the empty list and
                            // skips caching.
                            return datas;
                        }

                        try {
                            saveActicleWords(acticleId, acticleType, datas);
                        } catch (Exception e) {
                        }

                        return datas;
                    }
                });


    }

    public List<WordBook> loadCacheActicleWords(String acticleId, String acticleType) {
        // The key joins article id and type, so the same id with another type is cached
        // separately.
        String json = (String) getPref("etata_actcilewords_" + acticleId + "_" + acticleType, "");
        List<WordBook> datas = new ArrayList<>();

        if (TextUtils.isEmpty(json)) {
            return datas;
        }

        List<Map<String, Object>> list = ETMan.getMananger().getGson().fromJson(json, List.class);
        Map<String, Object> map = new HashMap<>();
        map.put("datas", list);
        datas = ReflectionUtil.fillMapByReflect(WordBook.class, map);

        return datas;
    }

    public void saveActicleWords(String acticleId, String acticleType, List<WordBook> words) {
        String json = ETMan.getMananger().getGson().toJson(words);
        savePref("etata_actcilewords_" + acticleId + "_" + acticleType, json);
    }

    /**
     * One log entry: a remembered word and the time in milliseconds it was last logged.
     */
    static class WordStat {
        @Expose
        private String word;
        @Expose
        private long time;

        public WordStat() {
        }

        public WordStat(String word, long time) {
            this.word = word;
            this.time = time;
        }

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }

    /**
     * Searches from the newest record for the word, ignoring case. If that record falls on today's
     * TimeUtil.getDate string, only its time is refreshed; if it is from an earlier day, or no
     * record exists, a new one is appended. Each word thus has at most one record per day, and the
     * list is rewritten after every change.
     */
    public void saveWordStat(String word) {

        for(int i= wordStats.size() - 1 ; i >= 0; i--){
            WordStat stat = wordStats.get(i);
            if(word.equalsIgnoreCase(stat.getWord())) {
                if(TimeUtil.getDate(System.currentTimeMillis()).equalsIgnoreCase(TimeUtil.getDate(stat.getTime()))){
                    stat.setTime(System.currentTimeMillis());
                    String json = ETMan.getMananger().getGson().toJson(wordStats);
                    savePref("wordbook_wordstats", json);
                }
                else{
                    wordStats.add(new WordStat(word, System.currentTimeMillis()));
                    savePref("wordbook_wordstats", ETMan.getMananger().getGson().toJson(wordStats));
                }

                return;
            }
        }

        wordStats.add(new WordStat(word, System.currentTimeMillis()));
        savePref("wordbook_wordstats", ETMan.getMananger().getGson().toJson(wordStats));
    }

    private void loadWordStats(){

        // The default "[]" parses to an empty list; on any exception the static list is left as it
        // was.
        String json = (String) getPref("wordbook_wordstats", "[]");
        try {
            List<Map<String, Object>> list = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> map = new HashMap<>();
            map.put("datas", list);
            List<WordStat> datas = ReflectionUtil.fillMapByReflect(WordStat.class, map);

            // Clearing first makes a reload replace the list rather than double it.
            WordMenuDataMan.wordStats.clear();
            wordStats.addAll(datas);
        }catch(Exception e){}
    }

    /**
     * 最近 7 天每天记住的单词数，key "6" 为今天，"0" 为 6 天前
     */
    public Map<String, Object> listRecentWordStats(){

        Map<String, Object> datas = new HashMap<>();

        Map<String, Integer> times = new HashMap<>();

        Set<String> keys = new HashSet<>();

        // Walks from the newest record, counting records per date string, and stops on meeting an
        // eighth distinct date, so only the seven most recent dates that have records are counted.
        for(int i = wordStats.size()-1; i >= 0; i--){
            String date = TimeUtil.getDate(wordStats.get(i).getTime());
            if(!keys.contains(date)) {
                if(keys.size() >= 7){
                   break;
                }

                keys.add(date);
            }

            Integer count = times.get(date);
            if(count == null){
                count = 1;
            }
            else{
                count = count + 1;
            }

            times.put(date, count);
        }


        long now  = System.currentTimeMillis();
        for(int i=0; i < 7; i++){
            // Looks up today and the six days before it; a date with no records gives 0. The
            // largest offset, 6*24*3600*1000 = 518,400,000, stays within int range.
            Integer time = times.get(TimeUtil.getDate(now - i*24*3600*1000));
            if(time == null){
                time = 0;
            }
            // Today (i=0) goes under "6" and six days ago (i=6) under "0".
            datas.put(""+(6-i), time);
        }

        return datas;
    }
}
