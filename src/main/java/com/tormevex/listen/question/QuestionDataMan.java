/*
 * Fetches a question list from the server and keeps its JSON in preferences, keyed by id and type,
 * so a list can be shown before the network answers. One shared instance sends requests through
 * the inherited handle call. That call's converter parses each response into Question objects and
 * writes them to the cache, and loadQuestions reads the cache back.
 */
package com.tormevex.listen.question;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionDataMan extends SuperDataMan {

	private static QuestionDataMan readDataMan;

	private QuestionDataMan() {
	}

	/**
	 * Synchronized so two threads cannot each create an instance on first use.
	 */
	public synchronized static QuestionDataMan getDataMan() {
		if (readDataMan == null) {
			readDataMan = new QuestionDataMan();
		}
		return readDataMan;
	}

	public void listQuestions(final String id, final String type,
			HttpModuleHandleListener listener) {
		Map<String, Object> params = new HashMap<String, Object>();
		String url = "http://api.example/api/api.s?"
				+ "h=QueryQuestionsHandler&id=" + id + "&type=" + type;

		IHttpJsonConvert converter = new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<Question> rl = null;
				try {
					rl = new ArrayList<Question>();
					Gson gson = ETMan.getMananger().getGson();
					Map<String, Object> attrMap = gson.fromJson(json,
							HashMap.class);
					// If parsing or filling throws, the empty list made above is returned and
					// nothing is cached.
					rl = ReflectionUtil.fillMapByReflect(Question.class,
							attrMap);
				} catch (Exception e) {
					return rl;
				}

				// keep a local copy so loadQuestions can show it next time
				try {
					// Errors here are swallowed, so a failed cache write never loses the parsed
					// result.
					saveQuestions(id, type, rl);
				} catch (Exception e) {

				}

				return rl;
			}
		};
		handle(url, params, listener, converter);
	}

	
	/**
	 * The key is "question_cache_" + id + "_" + type, so id "42" with type "listen" reads
	 * "question_cache_42_listen"; an empty stored value returns a new empty list.
	 */
	public List<Question> loadQuestions(String id, String type) {
		String val = getPref("question_cache_"+id+"_"+type, "");
		List<Question> rl = null;
		if (TextUtils.isEmpty(val)) {
			return new ArrayList<Question>();
		}

		Gson gson = ETMan.getMananger().getGson();

		List<Object> attrMap = gson.fromJson(val, List.class);

		// fillMapByReflect expects the list under the "datas" key
		Map<String, Object> aa = new HashMap<String, Object>();
		aa.put("datas", attrMap);
		rl = ReflectionUtil.fillMapByReflect(Question.class, aa);
		return rl;
	}
	
	public void saveQuestions(String id, String type, List<Question> quests) {
		Gson gson = ETMan.getMananger().getGson();
		// Only the list is stored, not the response map around it, which is why loadQuestions
		// rebuilds that map before filling.
		String val = gson.toJson(quests);
		savePref("question_cache_"+id+"_"+type, val);
	}
}
