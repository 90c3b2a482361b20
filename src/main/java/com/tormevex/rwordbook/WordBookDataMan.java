/*
 * Keeps app-wide word book state: one shared instance reads and writes preference keys through the
 * base class's savePref/getPref, and keeps a shared MediaPlayer and an in-memory cache of
 * categories. Categories are read lazily from a JSON preference on first request and written back
 * when a non-empty list is set. transferWords joins the words returned by the word book database
 * and posts them in an HTTP request whose reply is ignored. The remaining methods pair a save with
 * a get over one preference key, and several one-time flags read as true until their setter has
 * run.
 */
package com.tormevex.rwordbook;

import android.media.MediaPlayer;

import com.tormevex.base.ETApplication;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.rtranslate.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WordBookDataMan extends SuperDataMan {
    private static WordBookDataMan wordDataMan;
    public static int MARKET_REMIND_TIMES = 10;
    public static boolean isReadChange = false;

    private WordBookDataMan() {
    }

    /**
     * Lazily creates the single instance; synchronized so two threads calling at once cannot each
     * create one.
     */
    public static synchronized WordBookDataMan getWordBookDataMan() {
        if (wordDataMan == null) {
            wordDataMan = new WordBookDataMan();
        }
        return wordDataMan;
    }

    public void saveRefreshTime(long time) {
        savePref("config_refreshtime", time);
    }

    public long getRefreshTime() {
        return getPref("config_refreshtime", 0L);
    }

    /**
     * Static and shared by every caller, so the player is created at most once, from a bundled raw
     * resource.
     */
    private static MediaPlayer mMediaPlayer = null;

    public synchronized MediaPlayer getMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer.create(ETApplication.getInstance(), R.raw.office);
        }
        return mMediaPlayer;
    }

    /**
     * reset() must come first: a player from MediaPlayer.create is already prepared, and
     * setDataSource is only allowed from the idle state that reset() returns to. Any failure in
     * setting the source, preparing or starting is swallowed, so a bad path plays nothing and
     * reports nothing.
     */
    public synchronized void startMediaPlayer(String path) {
        MediaPlayer mp = getMediaPlayer();
        mp.reset();
        try {
            mp.setDataSource(path);
            mp.prepare();
            mp.start();
        } catch (Exception e) {
        }
    }

    /**
     * Runs only when the network is connected. If reading or encoding the words throws, params
     * stays empty and the request is still sent.
     */
    public void transferWords() {
        if (AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            try {
                List<WordBook> wordBooks = WordBookSQLDataMan.getDbDataManager().listWord(0, 100);
                StringBuilder sb = new StringBuilder("");
                for (WordBook wb : wordBooks) {
                    // Each word is followed by a comma, so the words a and b become "a,b,", and
                    // URL encoding turns that into "a%2Cb%2C".
                    sb.append(wb.getWord()).append(",");
                }
                params.add(new BasicNameValuePair("values", URLEncoder.encode(String.valueOf(sb.toString()), "utf-8")));
            } catch (Exception e) {
            }

            handle("http://ecomment.example/api/api.s?h=UKeepHandler&type=listen_word", params, new HttpModuleHandleListener() {
                @Override
                public void onFail(Object userdata, String msg) {

                }

                @Override
                public void onComplete(Object userdata, Object result) {

                }
            }, new IHttpJsonConvert() {
                @Override
                public Object convert(String jsonString) {
                    return new HashMap();
                }
            });
        }
    }

    /**
     * Null until first read; once loaded it is reused, so later preference changes are seen only
     * through setAllCategories.
     */
    private static List<String> allCategories;

    public static List<String> listAllCategories() {
        if (allCategories == null) {
            String catString = getPref("datacache_categories", "[]");
            // Gson parses into a raw ArrayList, so JSON strings come back as String elements; the
            // default "[]" yields an empty list.
            allCategories = ETMan.getMananger().getGson().fromJson(catString, ArrayList.class);
        }
        return allCategories;
    }

    /**
     * The cache is always replaced, but only a non-empty list is persisted. Setting null makes the
     * next listAllCategories reload the stored JSON; setting an empty list keeps that empty list
     * until the cache is replaced again.
     */
    public static void setAllCategories(List<String> allCategories) {
        WordBookDataMan.allCategories = allCategories;
        if (allCategories != null && allCategories.size() > 0) {
            savePref("datacache_categories", ETMan.getMananger().getGson().toJson(allCategories));
        }
    }

    String[] levels = {"High School", "CET4", "CET6", "TOEFL", "IELTS", "GRE"};

    /**
     * Case-insensitive lookup of a level's index; for example "cet6" returns 2 and an unknown name
     * returns -1.
     */
    public int getLevel(String level) {
        for (int i = 0; i < levels.length; i++) {
            if (levels[i].equalsIgnoreCase(level))
                return i;
        }
        return -1;
    }

    /**
     * The level is stored as text, so a null argument is stored as the string "null", which
     * getLevel() then fails to parse as an integer.
     */
    public void setLevel(Integer level) {
        savePref("config_level_new", String.valueOf(level));
    }

    public int getLevel() {
        // Defaults to 5, the index of the last entry in levels.
        return Integer.parseInt(getPref("config_level_new", "5"));
    }

    public void saveTranslateLevel(int level) {
        savePref("config_t_level", level);
    }

    public int getTranslateLevel() {
        return getPref("config_t_level", 1);
    }


    /**
     * Saving a mode also sets the theme-changed flag, which stays set until
     * saveDayNightThemeChanged(false) is called.
     */
    public void saveDayNight(int mode) {
        savePref("config_day_night", mode);

        saveDayNightThemeChanged(true);
    }

    public int getDayNight() {
        return getPref("config_day_night", 0);
    }

    /**
     * The flag is stored as the int 1 or 0; a missing key reads as 0, meaning unchanged.
     */
    public boolean getDayNightThemeChanged() {
        int s = getPref("config_day_night_theme_changed", 0);
        return s == 1;
    }

    public void saveDayNightThemeChanged(boolean mode) {
        int s = mode ? 1 : 0;
        savePref("config_day_night_theme_changed", s);
    }

    public void saveFontSize(int size) {
        savePref("config_fontsize", size);
    }

    public int getFontSize() {
        return getPref("config_fontsize", 1);
    }

    public void saveBrowserFontSize(int size) {
        savePref("config_browser_fontsize", size);
    }

    public int getBrowserFontSize() {
        return getPref("config_browser_fontsize", 0);
    }

    public void saveBrowserLevel(int level) {
        savePref("config_browser_level", level);
    }

    public int getBrowserLevel() {
        return getPref("config_browser_level", 0);
    }

    /**
     * These one-time flags are stored as the strings "true" or "false"; a missing key reads as
     * "true", and only the matching setter writes "false".
     */
    public boolean isFirtLevelSet() {
        return "true".equals(getPref("config_levelset_v1.0.4", "true"));
    }

    public void setFirtLevelSet() {
        savePref("config_levelset_v1.0.4", "false");
    }

    public boolean isWhatsNew() {
        return "true".equals(getPref("config_whatsnew_v1.0", "true"));
    }

    public void setWhatsNewFirst() {
        savePref("config_whatsnew_v1.0", "false");
    }

    public boolean isFirstCatchTips() {
        return "true".equals(getPref("config_catchwordtip_v1.2.0", "true"));
    }

    public void saveFirstCatchTips() {
        savePref("config_catchwordtip_v1.2.0", "false");
    }

    public boolean isFirstBookCatchTips() {
        return "true".equals(getPref("config_book_catchwordtip_v1.0.0", "true"));
    }

    public void saveFirstBookCatchTips() {
        savePref("config_book_catchwordtip_v1.0.0", "false");
    }

}
