/*
 * Shows one batch of not-yet-remembered words for the menu received in the "menu" extra, and lets
 * the user open a word's detail or start reciting. The batch is generated on the first onResume
 * only and is written back onto the menu object. Because of that, the menu handed to
 * WordBookRememberActivity when the start button is tapped carries the same batch. The refresh and
 * load-more callbacks do nothing.
 */
package com.tormevex.rwordbook;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.view.EListView.IXListViewListener;
import com.tormevex.rtranslate.R;

import java.util.ArrayList;
import java.util.List;

public class WordBookGroupActivity extends ETActivity implements
        IXListViewListener {

    WordBookAdapter mAdapter;
    private ListView mListView;
    private ArrayList<WordBook> items = new ArrayList<WordBook>();
    private boolean isFirst = true;
    WordBookMenu menu;
    /**
     * Holds the batch last produced by generateUnRememberedWords; the same list is also set on
     * menu.
     */
    private List<WordBook> selectedWordbooks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rtranslate_wordbook_group);
        mListView = (ListView) findViewById(R.id.xListView);
        menu = (WordBookMenu) getIntent().getSerializableExtra("menu");
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Special entries are letter headers rather than words, so tapping one opens
                // nothing.
                if (position >= 0) {
                    WordBook wordbook = mAdapter.getItem(position);
                    if (wordbook != null && !wordbook.isSpecial()) {
                        WordBookDetailActivity.open(wordbook,
                                WordBookGroupActivity.this);
                    }
                }
            }
        });
        mAdapter = new WordBookAdapter(this, items);
        mListView.setAdapter(mAdapter);
        findViewById(R.id.startBtn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                WordBookRememberActivity.open(menu,
                        WordBookGroupActivity.this);
                // The group screen finishes once recitation starts, so going back from the recite
                // screen skips it.
                finish();
            }
        });
    }

    public void generateWordBook() {
        selectedWordbooks = WordMenuDataMan.getDataMan()
                .generateUnRememberedWords(menu.getCode());
        // Storing the batch on the menu is what lets the start button pass these exact words on.
        menu.setWordBooks(selectedWordbooks);
        mAdapter.clear();
        mAdapter.updateWordBook(selectedWordbooks);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Generating only on the first resume keeps the batch stable when the user comes back from
        // a word's detail. A recreated activity starts with isFirst true again and generates a new
        // batch.
        if (isFirst) {
            isFirst = false;
            generateWordBook();
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public String getStatType() {
        return "wordbookgroup";
    }

    @Override
    public String getStatValue() {
        // Builds the stat value as code, a dash, then title; code 12 with title "CET4" gives
        // "12-CET4".
        return new StringBuilder(String.valueOf(menu.getCode())).append("-")
                .append(menu.getTitle()).toString();
    }

}
