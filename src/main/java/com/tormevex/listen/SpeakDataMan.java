/*
 * Looks up words and sentences for the listening screens and caches word results in preferences
 * through the inherited pref helpers. query first tries the local DictLookUp, and only when that
 * returns null does it post a form to the dictionary JSON endpoint. queryFromNetwork makes the
 * same post without the local step, and query1 answers at once with a fixed test WordQuery.
 * Network replies arrive on a DownloadTask callback, are parsed by
 * ProcotolParseUtil.parseWordQuery, and reach the listener in a map under the key "wordResult".
 * getCacheQuery and putCacheQuery build the same prefix-plus-word key, so one reads what the other
 * writes.
 */
package com.tormevex.listen;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.DownloadResponse;
import com.tormevex.base.http.DownloadTask;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.HttpResponses;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AsyncTasks;
import com.tormevex.rtranslate.DictLookUp;
import com.tormevex.rtranslate.ProcotolParseUtil;
import com.tormevex.rtranslate.WordQuery;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SpeakDataMan extends SuperDataMan {
	/**
	 * Single shared instance, created lazily by getSpeakDataMan; the private constructor keeps
	 * callers on that path.
	 */
	private static SpeakDataMan speakDataMan;

	private SpeakDataMan() {
	}

	/**
	 * Synchronized so that two threads racing on the first call cannot each build an instance.
	 */
	public static synchronized SpeakDataMan getSpeakDataMan() {
		if (speakDataMan == null) {
			speakDataMan = new SpeakDataMan();
		}
		return speakDataMan;
	}

	// 用测试数据模拟查询结果
	public void query1(String word, HttpModuleHandleListener listener){
		// Builds a WordQuery whose mean and spell are both "test", stamped with the current time,
		// so the UI can run without any lookup.
		final WordQuery wordQuery = new WordQuery();
		wordQuery.setWord(word);
		wordQuery.setMean("test");
		wordQuery.setQueryTime(System.currentTimeMillis());
		wordQuery.setSpell("test");

		WordQuery resultQuery= wordQuery;
		// A null listener makes this a no-op; unlike the network paths, the callback runs
		// synchronously on the caller's thread, and its first argument is the WordQuery rather
		// than the word.
		if (listener != null) {
			//查询成功
			Map<String,Object> reuslt = new HashMap<String, Object>();
			reuslt.put("wordResult", resultQuery);
			listener.onComplete(resultQuery, reuslt);
		}
	}
	// 去网络查询单词
	public void queryFromNetwork(final String word,final HttpModuleHandleListener listener){
		// Form fields: q carries the word, while pos and type are fixed values sent with every
		// lookup.
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("q", word));
		postParams.add(new BasicNameValuePair("pos","yidu"));
		postParams.add(new BasicNameValuePair("type","1"));
		try {
			HttpPost localHttpPost;
			String url = "http://dict.youdao.com/jsonresult";
			localHttpPost = new HttpPost(url);
			localHttpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			// Encoding the form as UTF-8 keeps non-ASCII words intact and matches the charset
			// declared in the header.
			localHttpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
			// The request runs on a background executor and the answer reaches the listener later
			// through the DownloadTask callback, so this method returns before any result.
			AsyncTasks.safeExecuteOnExecutor(new DownloadTask(new DownloadTask.DownloadTaskListener() {
				@Override
				public void onComplete(String url, DownloadResponse datas) {
					// A null response is reported as a failure, together with the request URL.
					if (datas == null) {
						listener.onFail(url, "data is null");
					} else {
						//查询成功
						Map<String,Object> reuslt = new HashMap<String, Object>();
						// The parsed result goes under "wordResult", and the word itself is passed
						// as the first callback argument.
						reuslt.put("wordResult", ProcotolParseUtil.parseWordQuery(datas, word));
						listener.onComplete(word, reuslt);
					}
				}
			}),localHttpPost);
		} catch (Exception e) {
			// Errors while building the request, such as form encoding, are reported synchronously
			// through onFail.
			listener.onFail("http://dict.youdao.com/jsonresult", e.getMessage());
		}
	}

	// 先用DictLookUp查词，无结果再去网络查询单词
	public void query(final String word, final HttpModuleHandleListener listener){
		//1.用DictLookUp查词
		DictLookUp dictLookUp = new DictLookUp();
		// A non-null local result is delivered synchronously and no network request is made; null
		// falls through to the same post, fields and callback as queryFromNetwork.
		WordQuery wordQuery = dictLookUp.query(word);
		//2.若有查询结果，则将结果放到map中
		if(wordQuery!=null){
			Map<String,Object> reuslt = new HashMap<String, Object>();
			reuslt.put("wordResult", wordQuery);
			listener.onComplete(word, reuslt);
		}else{
			//3.若查词无结果，查询有道辞典
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("q", word));
			postParams.add(new BasicNameValuePair("pos","yidu"));
			postParams.add(new BasicNameValuePair("type","1"));
			try {
				HttpPost localHttpPost;
				String url = "http://dict.youdao.com/jsonresult";
				localHttpPost = new HttpPost(url);
				localHttpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				localHttpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
				AsyncTasks.safeExecuteOnExecutor(new DownloadTask(new DownloadTask.DownloadTaskListener() {
					@Override
					public void onComplete(String url, DownloadResponse datas) {
						if (datas == null) {
							listener.onFail(url, "data is null");
						} else {
							//查询成功
							Map<String,Object> reuslt = new HashMap<String, Object>();
							reuslt.put("wordResult", ProcotolParseUtil.parseWordQuery(datas, word));
							listener.onComplete(word, reuslt);
						}
					}
				}),localHttpPost);
			} catch (Exception e) {
				listener.onFail("http://dict.youdao.com/jsonresult", e.getMessage());
			}
		}
	}

	public void queryLine(final String line, final HttpModuleHandleListener listener) {
		try {
			// The sentence travels in the URL query string, URL-encoded as UTF-8; String.valueOf
			// turns a null line into the text "null" rather than throwing.
			String url = "http://fanyi.youdao.com/openapi.do?keyfrom=YOUR_KEYFROM&key=YOUR_API_KEY&type=data&doctype=json&version=1.1&q=";
			url = url + URLEncoder.encode(String.valueOf(line), "utf-8");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The form body carries only q set to "1" plus whatever fullRequestParams adds; the
			// real text is already in the URL.
			params.add(new BasicNameValuePair("q", "1"));
			fullRequestParams(params);

			HttpPost localHttpPost = new HttpPost(url);
			localHttpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			localHttpPost.setEntity(new UrlEncodedFormEntity(params));

			AsyncTasks.safeExecuteOnExecutor(new DownloadTask(new DownloadTask.DownloadTaskListener() {
				@Override
				public void onComplete(String url, DownloadResponse datas) {
					if (datas == null) {
						listener.onFail(url, "data is null");
					} else {
						// translations stays empty when the reply lacks a translation array, the
						// array is empty or the JSON fails to parse; the error is only logged and
						// onComplete still fires. For example, a reply of
						// {"translation":["Hello"]} yields "Hello".
						String translations = "";
						try {
							JSONObject jsonObject = HttpResponses.asJsonObject(datas);
							JSONArray jsonArray = jsonObject.getJSONArray("translation");
							translations = jsonArray.getString(0);
						} catch (Exception e) {
							Log.w("translateline", e);
						}
						// Here the second argument is a plain String, not the result map used by
						// the word lookups.
						listener.onComplete(line, translations);
					}
				}
			}), localHttpPost);
		} catch (Exception e) {
			// Failures while building the request, encoding included, are reported with an empty
			// URL.
			listener.onFail("", e.getMessage());
		}
	}

	public WordQuery getCacheQuery(String word) {
		// Key is this prefix plus the word: "apple" is stored under "wordv1.0.6_apple", the same
		// key putCacheQuery writes.
		String key = "wordv1.0.6_";
		String json = getPref(key + word, "");

		WordQuery wordQuery = null;
		// A missing entry reads as the empty default and returns null.
		if (TextUtils.isEmpty(json)) {
			return wordQuery;
		} else {
			try {
				// JSON that Gson cannot parse is swallowed, so a corrupt entry also yields null
				// instead of an exception.
				wordQuery = ETMan.getMananger().getGson().fromJson(json, WordQuery.class);
			} catch (JsonSyntaxException e) {
				
			}
		}
		return wordQuery;
	}

	public void putCacheQuery(WordQuery wordQuery) {
		// Null queries, or queries without a word, are skipped because the word forms the key.
		if (wordQuery == null || TextUtils.isEmpty(wordQuery.getWord())) {
			return;
		}
		// Serialized with the same shared Gson instance that getCacheQuery uses to read it back.
		String json = ETMan.getMananger().getGson().toJson(wordQuery);
		String key = "wordv1.0.6_";
		savePref(key + wordQuery.getWord(), json);
	}

}
