/*
 * Keeps translation history and word-book history in memory, mirrored as JSON strings in
 * preferences, and sends the network lookups for lines, words and example sentences. getDataMan
 * creates the single instance and loads both lists from preferences once; each later add or delete
 * rewrites the whole list under its key, so memory and storage stay in step. Lookups build
 * form-encoded POSTs, run them as a DownloadTask through AsyncTasks, and report to the caller's
 * HttpModuleHandleListener through onComplete or onFail. The static isChinese and isEngWord checks
 * are also used by the adapter to choose speech parameters and buttons.
 */
package com.tormevex.rtranslate;

import android.text.TextUtils;

import com.tormevex.base.ETApplication;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.DownloadResponse;
import com.tormevex.base.http.DownloadTask;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.HttpResponses;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.AsyncTasks;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.rwordbook.WordBook;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TranslateDataMan extends SuperDataMan {

	private static TranslateDataMan dataMan;
	private List<Translate> translates = new ArrayList<Translate>();
	private List<WordBook> wordBooks = new ArrayList<WordBook>();

	private TranslateDataMan() {

	}

	/**
	 * Synchronized so concurrent first calls create and load only one instance; both lists are
	 * read from preferences exactly once.
	 */
	public synchronized static TranslateDataMan getDataMan() {
		if (null == dataMan) {
			dataMan = new TranslateDataMan();
			dataMan.initTranslates();
			dataMan.initHistoryWords();
		}
		return dataMan;
	}
	
	public boolean isFirstUseTranslate(){
		// An absent key yields the "notused" default, so this returns true until setTranslateUsed
		// stores "used".
		String used = getPref("translate_config_first_use", "notused");
		return "notused".equals(used);
	}
	
	public void setTranslateUsed(){
		savePref("translate_config_first_use", "used");
	}

	/**
	 * Gson parses the stored JSON into a list of maps, with "[]" giving an empty list when nothing
	 * is saved; the maps are passed under the key "datas" to ReflectionUtil.fillMapByReflect, and
	 * the Translate objects it returns replace the in-memory list.
	 */
	private void initTranslates() {
		String historyJson = getPref("translate_history", "[]");
		List<Map<String, Object>> maps = ETMan.getMananger().getGson().fromJson(historyJson, List.class);
		Map<String, Object> rprop = new HashMap<String, Object>();
		rprop.put("datas", maps);
		// Clearing first means a reload replaces the list instead of appending duplicates.
		translates.clear();
		translates.addAll(ReflectionUtil.fillMapByReflect(Translate.class, rprop));
	}

	private void initHistoryWords() {
		String historyJson = getPref("wordbook_history", "[]");
		List<Map<String, Object>> maps = ETMan.getMananger().getGson().fromJson(historyJson, List.class);
		Map<String, Object> rprop = new HashMap<String, Object>();
		rprop.put("datas", maps);
		wordBooks.clear();
		wordBooks.addAll(ReflectionUtil.fillMapByReflect(WordBook.class, rprop));
	}

	/**
	 * Entries with an empty word are ignored; an entry equal to the new one is removed and the new
	 * one goes to the front, so [a, b, c] plus b becomes [b, a, c] with no duplicate.
	 */
	public void addHistoryWordBook(WordBook wb) {
		if (!TextUtils.isEmpty(wb.getWord())) {
			if (wordBooks.contains(wb)) {
				wordBooks.remove(wb);
			}
			wordBooks.add(0, wb);
			savePref("wordbook_history", ETMan.getMananger().getGson().toJson(wordBooks));
		}
	}

	public void deleteAllWordBooks() {
		savePref("wordbook_history", "[]");
		wordBooks.clear();
	}

	/**
	 * Appends to the end with no duplicate check, unlike the word-book history, and ignores
	 * entries with empty content.
	 */
	public void addTranslate(Translate translate) {
		if (!TextUtils.isEmpty(translate.getContent())) {
			translates.add(translate);
			savePref("translate_history", ETMan.getMananger().getGson().toJson(translates));
		}
	}

	/**
	 * Removes only the first equal entry and writes preferences only when one was found.
	 */
	public void deleteTranslate(Translate translate) {
		for (int i = 0; i < translates.size(); i++) {
			if (translates.get(i).equals(translate)) {
				translates.remove(i);
				savePref("translate_history", ETMan.getMananger().getGson().toJson(translates));
				break;
			}
		}
	}

	public void deleteAllTranslate() {
		savePref("translate_history", "[]");
		translates.clear();
	}

	/**
	 * Returns the live internal list, so a caller's edits change what the next save writes.
	 */
	public List<WordBook> listWordbooks() {
		return wordBooks;
	}

	public List<Translate> listTranslate() {
		return translates;
	}

	/**
	 * True if any character falls in the U+4E00 to U+9FA5 range anywhere in the string, so "abc中"
	 * counts as Chinese.
	 */
	public static boolean isChinese(String strName) {
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(strName);
		return m.find();
	}

	/**
	 * The anchors require the whole string to be letters or hyphens: "well-known" matches, while
	 * "hello world" and the empty string do not.
	 */
	public static boolean isEngWord(String strName) {
		Pattern p = Pattern.compile("^[a-zA-Z\\-]+$");
		Matcher m = p.matcher(strName);
		return m.find();
	}
	
	/**
	 * Returns without sending when there is no network; each field is URL-encoded as UTF-8 before
	 * being added, the response is reduced to "ok" and both listener callbacks are empty, so the
	 * result is never seen.
	 */
	public void updateTranslate(String content, String result, String speakUrl, String speakTime) {
		if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
			return;
		}
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		try {
			pairs.add(new BasicNameValuePair("result", URLEncoder.encode(result, "utf-8")));
			pairs.add(new BasicNameValuePair("content", URLEncoder.encode(content, "utf-8")));
			pairs.add(new BasicNameValuePair("speakUrl", URLEncoder.encode(speakUrl, "utf-8")));
			pairs.add(new BasicNameValuePair("speakTime", URLEncoder.encode(speakTime, "utf-8")));
		} catch (Exception e) {

		}

		handle("http://ecomment.app.example/api/api.s?h=UpdateTranslateHandler", pairs,
				new HttpModuleHandleListener() {

					@Override
					public void onFail(Object tag, String reason) {
					}

					@Override
					public void onComplete(Object tag, Object data) {
					}
				}, new IHttpJsonConvert() {

					@Override
					public Object convert(String json) {
						return "ok";
					}
				});
	}

	/**
	 * Posts the word with type AUTO and turns each element of the response's "sentences" array
	 * into a TranslateWord of its orgSent and tranSent; any JSON error reports onFail, and a
	 * failure while building the request reports onFail with the host as tag.
	 */
	public void queryWordDemo(final String word, final HttpModuleHandleListener listener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("q", word));
		params.add(new BasicNameValuePair("type", "AUTO"));
		final String host = "http://fanyi.youdao.com/appapi/tran?doctype=json&model=MI_NOTE_LTE&mid=4.4.4&vendor=xiaomi&screen=1080x1920&version=2.3.0&keyfrom=YOUR_KEYFROM";
		try {
			HttpPost httppost = new HttpPost(host);
			httppost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			httppost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));

			DownloadTask task = new DownloadTask(new DownloadTask.DownloadTaskListener() {

				@Override
				public void onComplete(String url, DownloadResponse response) {
					if (response == null) {
						listener.onFail(url, "data is null");
					} else {
						try {
							JSONObject jsonObject = HttpResponses.asJsonObject(response);
							JSONArray array = jsonObject.getJSONArray("sentences");
							List<TranslateWord> words = new ArrayList<TranslateWord>();
							for(int i = 0; i < array.length(); i++) {
								JSONObject childObject = array.getJSONObject(i);
								String org = childObject.getString("orgSent");
								String tran = childObject.getString("tranSent");
								
								TranslateWord word = new TranslateWord(org, tran);
								words.add(word);
							}
							
							// The loop's TranslateWord is out of scope here, so word is the
							// queried string, used as the tag.
							listener.onComplete(word, words);
						} catch (Exception e) {
							listener.onFail(url, "parse fanyi is null");
						}
					}
				}
			});
			AsyncTasks.safeExecuteOnExecutor(task, new HttpUriRequest[] { httppost });
		} catch (Exception e) {
			listener.onFail(host, e.getMessage());
		}
	}
	
	/**
	 * An English word is first looked up locally with DictLookUp; a non-null result is delivered
	 * at once on the calling thread and no request is sent, otherwise the line is posted and the
	 * "trans" field of the "fanyi" object becomes the meaning.
	 */
	public void queryLine(final String line, final HttpModuleHandleListener listener) {
		if(TranslateUtils.isEngWord(line)) {
			new DictLookUp();
			WordQuery wordQuery = DictLookUp.query(line);
			
			if(wordQuery != null) {
				listener.onComplete(line, wordQuery);
				return;
			}
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("q", line));
		params.add(new BasicNameValuePair("type", "AUTO"));
		final String host = "http://fanyi.youdao.com/appapi/translate?from=voice&doctype=json&model=MI_NOTE_LTE&mid=4.4.4&vendor=xiaomi&screen=1080x1920&version=2.3.0&keyfrom=YOUR_KEYFROM";
		try {
			HttpPost httppost = new HttpPost(host);
			httppost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			httppost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));

			DownloadTask task = new DownloadTask(new DownloadTask.DownloadTaskListener() {

				@Override
				public void onComplete(String url, DownloadResponse response) {
					if (response == null) {
						listener.onFail(url, "data is null");
					} else {
						try {
							JSONObject jsonObject = HttpResponses.asJsonObject(response);
							JSONObject obj = jsonObject.getJSONObject("fanyi");
							String mean = obj.getString("trans");
							WordQuery query = new WordQuery();
							try {
								// Both word and meaning are URL-decoded, so "a%20b" becomes "a b";
								// if decoding throws, the raw text is kept.
								query.setWord(URLDecoder.decode(line, "utf-8"));
							} catch(Exception e) {
								query.setWord(line);
							}
							try{
								query.setMean(URLDecoder.decode(mean, "utf-8"));
							} catch(Exception e) {
								query.setMean(mean);
							}
							
							listener.onComplete(line, query);
						} catch (Exception e) {
							listener.onFail(url, "parse fanyi is null");
						}
					}
				}
			});
			AsyncTasks.safeExecuteOnExecutor(task, new HttpUriRequest[] { httppost });
		} catch (Exception e) {
			listener.onFail(host, e.getMessage());
		}
	}

	/**
	 * Posts to the dictionary JSON endpoint and leaves parsing to
	 * ProcotolParseUtil.parseWordQuery; its result is wrapped in a map under "wordResult" before
	 * onComplete.
	 */
	public void queryWord(final String word, final HttpModuleHandleListener listener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("q", word));
		params.add(new BasicNameValuePair("pos", "yidu"));
		params.add(new BasicNameValuePair("type", "1"));

		final String host = "http://dict.youdao.com/jsonresult";

		try {
			HttpPost httppost = new HttpPost(host);
			httppost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			// The charset is passed here, as in the other two queries.
			httppost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));

			DownloadTask task = new DownloadTask(new DownloadTask.DownloadTaskListener() {

				@Override
				public void onComplete(String url, DownloadResponse response) {
					if (response == null) {
						listener.onFail(url, "data is null");
					} else {
						Map<String, Object> prop = new HashMap<String, Object>();
						prop.put("wordResult", ProcotolParseUtil.parseWordQuery(response, word));
						listener.onComplete(word, prop);
					}
				}
			});
			AsyncTasks.safeExecuteOnExecutor(task, new HttpUriRequest[] { httppost });
		} catch (Exception e) {
			listener.onFail(host, e.getMessage());
		}
	}
}
