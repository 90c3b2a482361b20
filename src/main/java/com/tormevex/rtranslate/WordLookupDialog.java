/*
 * Shows a full-screen popup that looks up one word and lets the user hear it, save it to the word
 * book, or open its sentence in the translator. The constructor builds every view once. showShare
 * displays the popup and calls query, which starts an asynchronous lookup. Its result goes through
 * showWordQuery, which fills the views and rebinds the favourite and more buttons to that result.
 * The wordQuery field always holds the latest query or result, and the read, spelling and
 * line-lookup handlers read that field when clicked.
 */
package com.tormevex.rtranslate;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormevex.base.AudioMgr;
import com.calmetra.tingli.NewsPopupWindow;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.rwordbook.WordBook;
import com.tormevex.rwordbook.WordBookDetailActivity;
import com.tormevex.rwordbook.WordBookSQLDataMan;
import com.tormevex.stat.graph.StatGraph;

import java.util.HashMap;
import java.util.Map;

public class WordLookupDialog {
	Activity context;
	NewsPopupWindow popupWindow;
	private ImageView favorWordBtn;
	private  View loadPanel;
	private  TextView wordSpellText;
	private  TextView wordMeanText;
	private ImageView readBtn;
	TextView waitLabel;
	private TextView wordText;
	private View moreBtn;
	WordQuery wordQuery;
	/**
	 * Copied from each query's coordinates in query; both start as "0" before the first query.
	 */
	private   String x="0",y="0";
	
	public WordLookupDialog(Activity context, WordQuery wordQuery) {
		this.context = context;
		this.wordQuery=wordQuery;
		initPopWindow();

	}

	/**
	 * Shows the popup at the given screen offsets with no gravity, then starts the lookup for the
	 * query passed to the constructor.
	 */
	public void showShare(View tvMenu, int offsetX, int offsetY, int gravity) {
		popupWindow.showAtLocation(tvMenu, Gravity.NO_GRAVITY, offsetX, offsetY);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Focus and outside-touch flags changed after showAtLocation only take effect once the
		// popup is updated.
		popupWindow.update();
		query(wordQuery);
	}

	private void initPopWindow() {
		View view = LayoutInflater.from(context).inflate(R.layout.rtranslate_word_lookup_dialog, null);
		popupWindow = new NewsPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// A transparent background drawable, so the popup's own background does not cover the
		// layout.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setAnimationStyle(R.style.rt_share_dialog_show);
		// A tap on the root view dismisses the popup; child views with their own click listeners
		// handle their taps instead.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});
		favorWordBtn = (ImageView) view.findViewById(R.id.favorWordBtn);
		waitLabel=(TextView) (view.findViewById(R.id.waitLabel));
		wordText = (TextView) view.findViewById(R.id.word);
		wordMeanText = (TextView) view.findViewById(R.id.wordMeans);
		wordSpellText = (TextView) view.findViewById(R.id.wordSpell);
		readBtn = (ImageView) view.findViewById(R.id.readBtn);
		readBtn.setBackgroundResource(R.drawable.rtranslate_readbtn);
		readBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				playVoice();
			}
		});
		// Tapping the spelling text plays the same audio as the read button.
		wordSpellText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				playVoice();
			}
		});
		moreBtn=view.findViewById(R.id.moreBtn);
		view.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});
		
		// Sends the whole sentence to the translate screen; nothing happens when the query has no
		// sentence.
		view.findViewById(R.id.lineLookupBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!TextUtils.isEmpty(wordQuery.getSentence())){
					TranslateForwardHelper.toTranslateActivity(context, wordQuery.getSentence());
					
				}
			}
		});
	}

	public void setDismissWindow(PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}

	/**
	 * Plays only when the URL is non-empty and starts with "http"; the listener callbacks are
	 * empty, so nothing on screen changes when playback succeeds or ends.
	 */
	public synchronized void playVoice() {
		String speakUrl = wordQuery.getSpeakResourceUrl();
		if (!TextUtils.isEmpty(speakUrl) && speakUrl.startsWith("http")) {
			ToastUtils.show("正在发音");
			AudioMgr.startPlayVoice(speakUrl,new AudioMgr.SuccessListener() {
				
				@Override
				public void success() {
				}
				
				@Override
				public void playover() {
				}
			});
		}
	}

	/**
	 * Example: with mean "x", spell "英[ab]" and word "cat", wordText first becomes "英[ab] x" and
	 * is then replaced by "cat"; the spell-and-meaning text stays only when the word is empty. A
	 * null argument leaves every view unchanged.
	 */
	public void showWordQuery(final WordQuery wordQ) {

		if (wordQ != null) {
			wordQuery = wordQ;
			if (!TextUtils.isEmpty(wordQuery.getMean())) {
				wordMeanText.setText(wordQuery.getMean());
				String spell = wordQuery.getSpell();
				wordText.setText(spell+" "+wordQuery.getMean());
			}
			if (!TextUtils.isEmpty(wordQuery.getWord())) {
				wordText.setText(wordQuery.getWord());
			}
			
			
			// The spelling row and read button are hidden when neither spelling is left after the
			// empty-marker filtering in WordQuery.
			if (!TextUtils.isEmpty(wordQuery.toSpellStr())) {
				wordSpellText.setText(wordQuery.toSpellStr());
				wordSpellText.setVisibility(View.VISIBLE);
				readBtn.setVisibility(View.VISIBLE);
			}else{
				wordSpellText.setVisibility(View.GONE);
				readBtn.setVisibility(View.GONE);
			}

			// The listeners capture this result, so each call rebinds them to the word just shown.
			favorWordBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					toggleWordBarStatus(wordQ.getWord(), wordQ);
				}
			});
			
			moreBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					WordBookDetailActivity.open( wordQ.getWord(),context);
				}
			});

			favorWordBtn.setVisibility(View.VISIBLE);
			refreshWordBarStatus(wordQuery.getWord());
			readBtn.setBackgroundResource(R.drawable.rtranslate_readbtn);
		}
	}

	/**
	 * The add icon means the word is not in the word book yet; the delete icon means it is.
	 */
	public  void refreshWordBarStatus(String word) {
		if (!WordBookSQLDataMan.getDbDataManager().isExistWordBook(word)) {
			favorWordBtn.setBackgroundResource(R.drawable.rtranslate_ic_quick_query_add_pressed);
		} else {
			favorWordBtn.setBackgroundResource(R.drawable.rtranslate_ic_quick_query_del_pressed);
		}
	}

	/**
	 * Removes the word if it is already in the book, otherwise saves a new entry built from the
	 * query's fields; the icon is swapped to match and a favor or unfavor stat event is logged.
	 */
	public  void toggleWordBarStatus(String word, WordQuery wordQuery) {
		if (WordBookSQLDataMan.getDbDataManager().isExistWordBook(word)) {
			WordBookSQLDataMan.getDbDataManager().deleteWordBook(word);
			favorWordBtn.setBackgroundResource(R.drawable.rtranslate_ic_quick_query_add_pressed);
			StatGraph.doPageStat(context, "lookup-word-unfavor", wordQuery.getWord(), new HashMap<String, String>());
		} else {
			WordBook wordBook = new WordBook();
			wordBook.setWord(word);
			wordBook.setMeans(wordQuery.getMean());
			wordBook.setSpell(wordQuery.getSpell());
			wordBook.setSpellUS(wordQuery.getUsSpell());
			wordBook.setSpeakResourceUrl(wordQuery.getSpeakResourceUrl());
			WordBookSQLDataMan.getDbDataManager().saveWordbook(wordBook);
			favorWordBtn.setBackgroundResource(R.drawable.rtranslate_ic_quick_query_del_pressed);
			StatGraph.doPageStat(context, "lookup-word-favor", wordQuery.getWord(), new HashMap<String, String>());
		}
	}

	/**
	 * Clears the meaning and shows the waiting text before the request, because the lookup result
	 * arrives later through the listener.
	 */
	public void query(final WordQuery queryT) {
		wordQuery=queryT;
		x=queryT.getX();
		y=queryT.getY();
		waitLabel.setVisibility(View.VISIBLE);
		waitLabel.setText("正在查询，请等待...");
		wordMeanText.setText("");
		SpeakDataMan.getSpeakDataMan().query(queryT.getWord(), new HttpModuleHandleListener() {

			@Override
			public void onFail(Object task, String exception) {
				// On failure the label stays visible with the error text and the old views are
				// kept.
				waitLabel.setText("查询失败,请检查网络!");
			}

			@Override
			public void onComplete(Object task, Object modelObj) {
				// The result is expected to be a map holding the WordQuery under "wordResult"; a
				// missing entry just hides the label.
				Map<String, Object> rsMap= (Map<String, Object>) modelObj;
				WordQuery wordResult=(WordQuery) rsMap.get("wordResult");
				if(wordResult!=null){
					// the lookup result does not carry the sentence, keep the original one
					wordResult.setSentence(queryT.getSentence());
					showWordQuery(wordResult);
				}
				waitLabel.setVisibility(View.GONE);
			}
		});
		// The lookup stat is logged as soon as the request is issued, whether or not it later
		// succeeds.
		StatGraph.doPageStat(context, "lookup-word", queryT.getWord(), new HashMap<String, String>());
	}

}
