/*
 * Shows the words of one article, named by the "id" and "type" intent extras, in a WordBookAdapter
 * list. On the first resume it fills the list from WordMenuDataMan's cache, then requests the list
 * again through a listener and replaces the rows on success. A failure leaves the cached rows on
 * screen. Tapping a word row opens its detail screen, and header rows are ignored.
 */
package com.tormevex.rwordbook;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.view.EListView;
import com.tormevex.rtranslate.R;

import java.util.ArrayList;
import java.util.List;

public class ListenWordListActivity extends ETActivity implements EListView.IXListViewListener {


	WordBookAdapter mAdapter;
	private ListView mListView;

	/**
	 * Backing list shared with mAdapter, which reads and changes it directly.
	 */
	private ArrayList<WordBook> items = new ArrayList<WordBook>();
	private boolean isFirst = true;
	private String articleId;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rtranslate_wordbook_listen_activity);

		mListView = (ListView) findViewById(R.id.xListView);
		articleId = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (position < 0) {
					return;
				}
				WordBook wd = mAdapter.getItem(position);
				if (wd != null&&!wd.isSpecial()) {
					WordBookDetailActivity.open(wd, ListenWordListActivity.this);
				}
			}
		});
		mAdapter = new WordBookAdapter(this, items);
		mListView.setAdapter(mAdapter);
	}

    public void loadOldData() {
        List<WordBook> wordBooks = WordMenuDataMan.getDataMan().loadCacheActicleWords(articleId, type);
        // clear only empties the shared list without notifying, and updateWordBook appends and
        // notifies, so together they swap the rows in one redraw.
        mAdapter.clear();
        mAdapter.updateWordBook(wordBooks);
    }

	public void loadWords() {
        WordMenuDataMan.getDataMan().listActicleWords(articleId, type, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object data, String code) {

            }

            @Override
            public void onComplete(Object data, Object from) {
                // The word list arrives in the second callback argument; if it is null, the
                // current rows stay in place.
                List<WordBook> wordBooks = (List<WordBook>) from;
                if (wordBooks != null) {
                    mAdapter.clear();
                    mAdapter.updateWordBook(wordBooks);
                }
            }
        });
	}

	@Override
	public void onResume() {
		super.onResume();
		// isFirst limits loading to the first resume, so coming back from a detail screen keeps
		// the list as it was.
		if (isFirst) {
			isFirst = false;
			loadOldData();
			loadWords();
		}
	}

	@Override
	public void onRefresh() {
       loadWords();
	}

	@Override
	public void onLoadMore() {
	}

}
