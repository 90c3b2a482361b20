/*
 * Lists every cached word of the menu received in the "menu" extra, in alphabetical order, with a
 * letter header before each group of words. On every resume, loadOldData reads the words from
 * WordMenuDataMan's cache. It then passes them through orderWordBookByCharater to sort them and
 * add the headers, and hands the result to the adapter. Tapping a real word opens its detail,
 * while headers are skipped.
 */
package com.tormevex.rwordbook;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.view.EListView.IXListViewListener;
import com.tormevex.rtranslate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WordBookListActivity extends ETActivity implements
        IXListViewListener {

    WordBookAdapter mAdapter;
    private ListView mListView;
    private ArrayList<WordBook> items = new ArrayList<WordBook>();
    private boolean isFirst = true;
    private WordBookMenu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rtranslate_wordbook);
        menu = (WordBookMenu) getIntent().getSerializableExtra("menu");
        mListView = (ListView) findViewById(R.id.xListView);
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (position >= 0) {
                    // Headers are flagged special and have no detail to open, so only real words
                    // react to a tap.
                    WordBook wordbook = mAdapter.getItem(position);
                    if (wordbook != null && !wordbook.isSpecial()) {
                        WordBookDetailActivity.open(wordbook,
                                WordBookListActivity.this);
                    }
                }
            }
        });
        mAdapter = new WordBookAdapter(this, items);
        mListView.setAdapter(mAdapter);
    }

    public void loadOldData() {
        // Clearing first keeps a reload on resume from appending to the rows of the previous load.
        mAdapter.clear();
        List<WordBook> oldData = WordMenuDataMan.getDataMan()
                .loadCacheMenuWords(menu.getCode());
        mAdapter.clear();
        mAdapter.updateWordBook(orderWordBookByCharater(oldData));
    }

    // Sorts by word and inserts a special header entry before each new first letter
    public List<WordBook> orderWordBookByCharater(List<WordBook> wordBooks) {
        // Sorts the caller's list in place by String.compareTo, which is case-sensitive: "Zoo"
        // sorts before "apple". A null word throws here.
        Collections.sort(wordBooks, new Comparator<WordBook>() {

            @Override
            public int compare(WordBook lhs, WordBook rhs) {
                return lhs.getWord().compareTo(rhs.getWord());
            }
        });
        List<WordBook> orderIdBooks = new ArrayList<WordBook>();
        // A newline starts the loop as "no letter yet", so the first word gets a header unless it
        // begins with a newline itself.
        char tmpChar = '\n';
        for (int i = 0; i < wordBooks.size(); i++) {
            WordBook wordBook = wordBooks.get(i);
            // Only the first char is compared, so an empty word throws here; 'a' and 'A' each get
            // their own header.
            char s = wordBook.getWord().charAt(0);
            if (tmpChar != s) {
                // For "cat", "ant", "axe" the output is header "a", ant, axe, header "c", cat.
                WordBook special = new WordBook();
                special.setSpecial(true);
                special.setWord(String.valueOf(s));
                orderIdBooks.add(special);
                tmpChar = s;
            }
            orderIdBooks.add(wordBook);
        }
        return orderIdBooks;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up any change made to the cache while another screen was
        // on top.
        loadOldData();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

}
