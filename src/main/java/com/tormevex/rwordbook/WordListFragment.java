/*
 * Lists the words for an item identified by the host activity's id and type extras, displayed
 * through WordBookAdapter. On the first resume it fills the list from WordMenuDataMan's cache,
 * then requests fresh words and replaces the list when they arrive. onRefresh repeats only the
 * request. Tapping a row opens the detail screen unless the row is a special header entry.
 */
package com.tormevex.rwordbook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.view.EListView;
import com.tormevex.rtranslate.R;

import java.util.ArrayList;
import java.util.List;

public class WordListFragment extends Fragment implements EListView.IXListViewListener {

    private String id_2;
    private String type;
    private ListView mListView;
    WordBookAdapter mAdapter;
    private ArrayList<WordBook> items = new ArrayList<WordBook>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rtranslate_wordbook_fragment, container, false);
        mListView = (ListView) v.findViewById(R.id.xListView);
        // Reads the extras from the host activity's intent rather than from fragment arguments.
        // The fragment therefore depends on an activity started with "id" and "type".
        Intent intent = getActivity().getIntent();
        id_2 = intent.getStringExtra("id");
        type = intent.getStringExtra("type");
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int idx, long arg3) {
                int lvidx = idx;
                // Negative positions are ignored, and a null or special row opens nothing.
                if (lvidx >= 0) {
                    WordBook book = mAdapter.getItem(idx);
                    if (book != null && !book.isSpecial()) {
                        WordBookDetailActivity.open(book, getActivity());
                    }
                }

            }
        });

        mAdapter = new WordBookAdapter(getActivity(), items);
        mListView.setAdapter(mAdapter);
        return v;
    }

    public void loadOldData() {
        // Shows cached words first so the list is filled while loadWords fetches. Clearing before
        // updating replaces the rows instead of appending to them.
        List<WordBook> accileContentList = WordMenuDataMan.getDataMan().loadCacheActicleWords(id_2, type);
        mAdapter.clear();
        mAdapter.updateWordBook(accileContentList);
    }

    public void loadWords() {
        WordMenuDataMan.getDataMan().listActicleWords(id_2, type, new HttpModuleHandleListener() {

            @Override
            public void onFail(Object tag, String msg) {

            }

            @Override
            public void onComplete(Object tag, Object data) {
                List<WordBook> accileContentList = (List<WordBook>) data;
                // A null result leaves the current rows in place, and onFail does nothing. A
                // failed fetch therefore keeps the cached words on screen.
                if (accileContentList != null) {
                    mAdapter.clear();
                    mAdapter.updateWordBook(accileContentList);
                }
            }
        });
    }

    private boolean isFirst = true;

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume loads, so returning to this fragment does not reload the list;
        // pull-to-refresh goes through onRefresh instead.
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
