/*
 * Shows every saved word from WordBookSQLDataMan in sorted order, with a letter header row before
 * each run of words sharing a first character. The list reloads on every resume, so changes made
 * on the detail screen appear on return. Tapping a word opens its detail screen; tapping a header
 * does nothing.
 */
package com.tormevex.rwordbook;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.view.EListView;
import com.tormevex.rtranslate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WordBookActivity extends ETActivity implements EListView.IXListViewListener {


	WordBookAdapter mAdapter;
	private ListView mListView;
	
	private ArrayList<WordBook> items = new ArrayList<WordBook>();
	private boolean isFirst = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rtranslate_wordbook);
		
		mListView = (ListView) findViewById(R.id.xListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (position < 0) {
					return;
				}
				WordBook wd = mAdapter.getItem(position);
				if (wd != null&&!wd.isSpecial()) {
					WordBookDetailActivity.open(wd, WordBookActivity.this);
				}
			}
		});
		mAdapter = new WordBookAdapter(this, items);
		mListView.setAdapter(mAdapter);
	}
    public void loadOldData() {
        mAdapter.clear();
        List<WordBook> wordBooks = WordBookSQLDataMan.getDbDataManager().listWord(0, 100000);
        // clear empties the shared list without notifying, and updateWordBook appends and
        // notifies, so the screen redraws once with the grouped rows.
        mAdapter.clear();
        mAdapter.updateWordBook(orderWordBookByCharater(wordBooks));
    }

	public List<WordBook> orderWordBookByCharater(List<WordBook> wordBooks) {
		// Sorts in place using case-sensitive String order, so uppercase first letters come before
		// lowercase ones. Any exception, such as one from a null word, makes the pair compare as
		// equal, because "1".compareTo("1") is 0.
		Collections.sort(wordBooks, new Comparator<WordBook>() {

			@Override
			public int compare(WordBook lhs, WordBook rhs) {
				try {
					return lhs.getWord().compareTo(rhs.getWord());
				} catch (Exception e) {
					return "1".compareTo("1");
				}
				
			}
			
			
		});
		List<WordBook> orderedWordBooks = new ArrayList<WordBook>();
		// '\n' starts as the previous letter so that the first word always gets a header. For
		// example, ant, apple, cat gives [a, ant, apple, c, cat]. 'A' and 'a' are different chars,
		// so they get separate headers.
		char charater = '\n';
		for (int j = 0; j < wordBooks.size(); j++) {
			WordBook wb = wordBooks.get(j);
			// a header row is inserted whenever the first letter changes
			char p = wb.getWord().charAt(0);
			if (charater != p) {
				WordBook pb = new WordBook();
				pb.setSpecial(true);
				pb.setWord(String.valueOf(p));
				orderedWordBooks.add(pb);
				charater = p;
			}
			orderedWordBooks.add(wb);
		}
		
		return orderedWordBooks;
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadOldData();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

}
