/*
 * Shows the list of word-book menus and lets the user download a menu's words or open its detail
 * screen. The list is loaded once, on the first resume. Cached menus are shown straight away and
 * then replaced by the server's list. Downloads are requested through the adapter's
 * WordDownloadListener and run behind a progress dialog. A menu's detail screen opens only after
 * its words are in the cache.
 */
package com.tormevex.rwordbook;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.rtranslate.R;
import com.tormevex.rwordbook.WordbookMenuAdapter.WordDownloadListener;

import java.util.ArrayList;
import java.util.List;

public class WordBookMenuActivity extends ETActivity {

	WordbookMenuAdapter mAdapter;
	/**
	 * The adapter is built on this same list, so refreshPullData changes it in place instead of
	 * replacing it.
	 */
	private ArrayList<WordBookMenu> items = new ArrayList<WordBookMenu>();
	private boolean isFirst = true;
	private ProgressDialog progressDialog = null;

	private View getHeaderView(ViewGroup container) {
		View v = LayoutInflater.from(this).inflate(
				R.layout.rtranslate_word_menu_index_head, container, false);
		return v;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rtranslate_word_menu_index);
		findViewById(R.id.setttingBtn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		ListView listView = (ListView) findViewById(R.id.topicList);
		// The header is added before setAdapter, which older Android versions require; it shifts
		// every item position by one.
		listView.addHeaderView(getHeaderView(listView));
		mAdapter = new WordbookMenuAdapter(this, items);
		listView.setAdapter(mAdapter);
		mAdapter.setWordDownloadListener(new WordDownloadListener() {
			@Override
			public void downloadWordMenu(String code) {
				downloadWords(code);
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is offset by the list header
				WordBookMenu item = mAdapter.getItem(position - 1);
				if (null != item) {
					String code = item.getCode();
					// The detail screen reads its counts from the word cache, so it opens only for
					// menus whose words are already downloaded.
					if (WordMenuDataMan.getDataMan().isCachedMenuWords(code)) {
						WordBookForwardHelper.toWordBookMenuDetailActivity(
								item, WordBookMenuActivity.this);
					} else {
						// Toast asking the user to download the word library first.
						ToastUtils.show("请先下载单词库");
					}
				}
			}
		});
		progressDialog = new ProgressDialog(this);
		setOverScrollMode(listView);
	}

	public void downloadWords(String code) {
		// The dialog is reused; if it is already showing, the first message stays and a second
		// show is skipped.
		showLoadingView("正在下载，请稍等");
		WordMenuDataMan.getDataMan().listMenuWords(code,
				new HttpModuleHandleListener() {
					@Override
					public void onFail(Object tag, String errMsg) {
						// A failed download only closes the dialog and shows no message.
						dismissLoadingView();
					}

					@Override
					public void onComplete(Object tag, Object resData) {
						// Redraws the rows so the list reflects the newly cached words.
						mAdapter.notifyDataSetChanged();
						ToastUtils.show("下载成功");
						dismissLoadingView();
					}
				});
	}

	private void showLoadingView(String msg) {
		if (progressDialog != null) {
			if (!progressDialog.isShowing()) {
				progressDialog.setMessage(msg);
				progressDialog.show();
			}
		}
	}

	final void dismissLoadingView() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	public void loadFromServer() {
		List<WordBookMenu> cacheWordMenus = WordMenuDataMan.getDataMan()
				.loadCacheWordMenus();
		// Cached menus fill the list at once; if the server call fails they stay on screen.
		if (cacheWordMenus != null && cacheWordMenus.size() > 0)
			refreshPullData(cacheWordMenus);
		WordMenuDataMan.getDataMan().listWordMenus(
				new HttpModuleHandleListener() {
					@Override
					public void onFail(Object tag, String errMsg) {
					}

					@Override
					public void onComplete(Object tag, Object resData) {
						// Assumes the server result is a list of WordBookMenu; a null result
						// leaves the current rows in place.
						List<WordBookMenu> list = (List<WordBookMenu>) (resData);
						if (list != null)
							refreshPullData(list);
					}
				});
	}

	public void refreshPullData(List<WordBookMenu> resData) {
		// Replacing the contents, not the list itself, keeps the adapter and the items field
		// pointing at the same data.
		items.clear();
		items.addAll(resData);
		mAdapter.notifyDataSetChanged();
	}

	@SuppressLint("NewApi")
	public void setOverScrollMode(ListView listView) {
		// Turns off the overscroll effect; the lint suppression covers a call that needs a newer
		// API level.
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFirst) {
			isFirst = false;
			loadFromServer();
		}
	}
}
