/*
 * Keeps app-wide settings as preference values through the inherited savePref/getPref helpers,
 * along with a few static flags and one shared MediaPlayer. Each setting is a get/save pair on a
 * fixed key with its own default. Every read goes to preferences except the category list, which
 * is cached in a static field after its first read. Font-size settings store an index that the
 * *Str methods map onto rows of two pixel strings. saveDayNight also raises the theme-changed
 * flag, which stays set until it is saved as false.
 */
package com.tormevex.listen;

import android.media.MediaPlayer;

import com.tormevex.base.ETApplication;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.SuperDataMan;

import java.util.ArrayList;
import java.util.List;

public class SystemDataMan extends SuperDataMan {
	/**
	 * Static, so the one player is shared by every caller; getMediaPlayer creates it lazily.
	 */
	private static MediaPlayer mMediaPlayer;
	private SystemDataMan() {
	}

	private static SystemDataMan systemDataMan;
	public static int MARKET_REMIND_TIMES = 10;
	public static boolean isBookReadChange = false;
	public static boolean isReadChange = false;

	/**
	 * Volatile so that a write on one thread is seen by readers on other threads.
	 */
	public static volatile boolean isWifi = false;

	public void saveRefreshTime(long time){
		savePref("config_refreshtime", time);
	}

	public long getRefreshTime(){
		// Returns 0 when no refresh time has been saved.
		return getPref("config_refreshtime", 0l);
	}

	public static synchronized SystemDataMan getSystemDataMan() {
		if (systemDataMan == null) {
			systemDataMan = new SystemDataMan();
		}
		return systemDataMan;
	}

	public synchronized MediaPlayer getMediaPlayer(){
		if(mMediaPlayer == null){
			mMediaPlayer = new MediaPlayer();
		}
		return mMediaPlayer;
	}

	/**
	 * reset returns the player to idle so a new source can be set even mid-playback; prepare
	 * blocks the calling thread until it is ready. Any failure is ignored and leaves the player
	 * silent.
	 */
	public synchronized void startMediaPlayer(String path){
		MediaPlayer player = getMediaPlayer();
		player.reset();
		try{
			player.setDataSource(path);
			player.prepare();
			player.start();
		}catch(Exception e){

		}
	}

	private static List<String> allCategories;

	public static List<String> listAllCategories() {
		// Read once from preferences and then served from the static field; the raw ArrayList type
		// makes Gson return the stored JSON elements, and the "[]" default gives an empty list.
		if (allCategories == null) {
			String json = getPref("datacache_categories", "[]");
			allCategories = ETMan.getMananger().getGson().fromJson(json,
					ArrayList.class);
		}
		return allCategories;
	}

	public static void setAllCategories(List<String> allCate) {
		allCategories = allCate;
		// The field is always replaced, but only a non-empty list is persisted, so null or an
		// empty list leaves the previously stored value in preferences.
		if (allCategories != null && allCategories.size() > 0) {
			savePref("datacache_categories", ETMan.getMananger().getGson()
					.toJson(allCategories));
		}
	}

	String[] levels = new String[] { "High School", "CET4", "CET6", "TOEFL",
			"IELTS", "GRE" };

	/**
	 * Case-insensitive position in levels: "cet6" gives 2, while unknown names and null give -1.
	 */
	public int getLevel(String name) {
		int pos = -1;
		int i = 0;
		for (String le : levels) {
			if (le.equalsIgnoreCase(name)) {
				pos = i;
				break;
			}
			i++;
		}
		return pos;
	}

	public void setListenFontSize(int index) {
		savePref("config_listen_fontsize_type", index);
	}

	/**
	 * Each row holds two size strings, and the stored setting index picks the row.
	 */
	private String[][] bookFonts = new String[4][2];
	{
		bookFonts[0] = new String[] { "14px", "14px" };
		bookFonts[1] = new String[] { "18px", "18px" };
		bookFonts[2] = new String[] { "22px", "22px" };
		bookFonts[3] = new String[] { "30px", "26px" };
	}

	private String[][] listenFonts = new String[4][2];
	{
		listenFonts[0] = new String[] { "12px", "12px" };
		listenFonts[1] = new String[] { "16px", "16px" };
		listenFonts[2] = new String[] { "22px", "22px" };
		listenFonts[3] = new String[] { "30px", "26px" };
	}

	public String[] getListenFontSizeStr() {
		// Indexes past the end clamp to the last row, but negative values are not clamped.
		int index = getListenFontSize();
		if (index >= listenFonts.length) {
			index = listenFonts.length - 1;
		}
		return listenFonts[index];
	}

	public int getListenFontSize() {
		return getPref("config_listen_fontsize_type", 0);
	}

	public void setBookFontSize(int index) {
		savePref("config_book_fontsize_type", index);
	}

	public String[] getBookFontSizeStr() {
		int index = getBookFontSize();
		// As with listen fonts, stored indexes of 4 or more fall back to the last row.
		if (index >= bookFonts.length) {
			index = bookFonts.length - 1;
		}
		return bookFonts[index];
	}

	public int getBookFontSize() {
		// Default 1 selects the second row, "18px".
		return getPref("config_book_fontsize_type", 1);
	}

	public void setLevel(Integer level) {
		// Stored as text and parsed back by getLevel(), which uses "5" when nothing is stored.
		savePref("config_level_new", String.valueOf(level));
	}

	public int getLevel() {
		return Integer.parseInt(getPref("config_level_new", "5"));
	}

	public void saveTranslateLevel(int translateLevel) {
		savePref("config_t_level", translateLevel);
	}

	public int getTranslateLevel() {
		return getPref("config_t_level", 1);
	}

	public void saveDayNight(int daynight) {
		savePref("config_day_night", daynight);
		saveDayNightThemeChanged(true);
	}

	public int getDayNight() {
		return getPref("config_day_night", 0);
	}

	public void setPushEnable(int pushEnable) {
		savePref("config_push", pushEnable);
	}

	public boolean isPushEnable() {
		// Push is on by default, and only a stored value of exactly 1 counts as enabled.
		return getPref("config_push", 1) == 1;
	}

	public void setSaveFlowModel(int noWifiModel) {
		savePref("config_saveflow", noWifiModel);
	}


	public boolean isSaveFlowModel() {
		return getPref("config_saveflow", 1) == 1;
	}

	public void setSaveFlowFirst(){
		// Stores 0 so that isSaveFlowFirst turns false; no method here sets it back to 1.
		savePref("config_saveflow_first",0);
	}

	public boolean isSaveFlowFirst(){
		return getPref("config_saveflow_first",1) == 1;
	}

	public boolean getDayNightThemeChanged() {
		return getPref("config_day_night_theme_changed", 0) == 1;
	}

	public void saveDayNightThemeChanged(boolean isChanged) {
		savePref("config_day_night_theme_changed", isChanged ? 1 : 0);
	}

	public void saveFontSize(int fontSize) {
		savePref("config_fontsize", fontSize);
	}

	public int getFontSize() {
		return getPref("config_fontsize", 1);
	}

	public void saveBrowserFontSize(int fontSize) {
		savePref("config_browser_fontsize", fontSize);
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

	public boolean isFirtLevelSet() {
		// One-time flag: the "true" default marks the first time and the setter stores "false";
		// any other key text starts again from "true".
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
