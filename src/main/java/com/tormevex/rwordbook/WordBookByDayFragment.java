/*
 * Fragment listing saved words in the order returned by WordBookSQLDataMan.listWordByDay, loaded
 * each time its view is created. No header rows are inserted here, so rows appear exactly as the
 * data manager supplies them. Tapping a non-header row opens that word's detail screen.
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
import java.util.List;

public class WordBookByDayFragment extends Fragment implements EListView.IXListViewListener {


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
        mAdapter = new WordBookAdapter(getActivity(), items);
        mListView.setAdapter(mAdapter);

        // Runs after the adapter is attached, because loadOldData writes through mAdapter. clear
        // empties the shared list silently and updateWordBook appends and notifies, so only one
        // redraw happens.
        loadOldData();
        return root;
    }


    public void loadOldData() {
        mAdapter.clear();
        List<WordBook> wordBooks = WordBookSQLDataMan.getDbDataManager().listWordByDay(0, 100000);
        mAdapter.clear();
        mAdapter.updateWordBook(wordBooks);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

}
