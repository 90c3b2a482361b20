/*
 * Fragment version of the alphabetical word list. Each time its view is built, it loads all saved
 * words, sorts them by word and inserts a letter header before each change of first character.
 * Unlike WordBookActivity, it keeps entries with a null or empty word as rows without a header,
 * and it loads when the view is created rather than on resume. Tapping a word row opens its detail
 * screen through the hosting activity.
 */
package com.tormevex.rwordbook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tormevex.base.view.EListView;
import com.tormevex.rtranslate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WordBookByCharacterFragment extends Fragment implements EListView.IXListViewListener {


	WordBookAdapter mAdapter;
	private ListView mListView;
	
	private ArrayList<WordBook> items = new ArrayList<WordBook>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.rtranslate_wordbook_byfragment, container,false);
		mListView = (ListView) root.findViewById(R.id.xListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				if (position < 0) {
					return;
				}
				WordBook wd = mAdapter.getItem(position);
				if (wd != null&&!wd.isSpecial()) {
					WordBookDetailActivity.open(wd, getActivity());
				}
			}
		});
		// items is handed to the adapter and filled through it by loadOldData, so the adapter must
		// exist before loading.
		mAdapter = new WordBookAdapter(getActivity(), items);
		mListView.setAdapter(mAdapter);
		
        loadOldData();
		return root;
	}


    public void loadOldData() {
        mAdapter.clear();
        List<WordBook> wordBooks = WordBookSQLDataMan.getDbDataManager().listWord(0, 100000);
        mAdapter.clear();
        mAdapter.updateWordBook(orderWordBookByCharater(wordBooks));
    }

	public List<WordBook> orderWordBookByCharater(List<WordBook> wordBooks) {
		Collections.sort(wordBooks, new Comparator<WordBook>() {

			@Override
			public int compare(WordBook lhs, WordBook rhs) {
				try {
					// Uses case-sensitive order. When a word is null, the exception is caught and
					// the pair counts as equal, because "1".compareTo("1") is 0.
					return lhs.getWord().compareTo(rhs.getWord());
				} catch (Exception e) {
					return "1".compareTo("1");
				}
				
			}
			
			
		});
		List<WordBook> orderedWordBooks = new ArrayList<WordBook>();
		char charater = '\n';
		for (int j = 0; j < wordBooks.size(); j++) {
			WordBook wb = wordBooks.get(j);
			// a header row is inserted whenever the first letter changes
			String w = wb.getWord();
			// A null or empty word would make charAt(0) fail, so such entries are added as plain
			// rows and leave the current header letter unchanged.
			if (w == null || w.length() == 0) {
				orderedWordBooks.add(wb);
				continue;
			}
			char p = w.charAt(0);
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
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

}
