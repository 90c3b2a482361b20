/*
 * Shows one word's meaning, UK and US spellings, example sentences and a favorite button, starting
 * either from a WordBook passed in the intent or from a word looked up on the network first.
 * onCreate reads the WordBook extra, binds views and click listeners, and calls show() to fill the
 * screen. The first onResume starts three asynchronous lookups; the example-sentence query fills
 * the demo panel, while the local and network word queries replace wordBook and call show() again.
 * The favorite button checks, adds and deletes the word in the word book database by its text and
 * swaps its icon to match.
 */
package com.tormevex.rwordbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevex.base.AudioMgr;
import com.tormevex.base.ETActivity;
import com.tormevex.base.ForwardHelper;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.rtranslate.R;
import com.tormevex.rtranslate.SpeakDataMan;
import com.tormevex.rtranslate.TranslateDataMan;
import com.tormevex.rtranslate.TranslateWord;
import com.tormevex.rtranslate.WordQuery;

import java.util.List;
import java.util.Map;

public class WordBookDetailActivity extends ETActivity {
    /**
     * Replaced by the lookups in onResume; click listeners read this field when clicked, so they
     * act on the latest record.
     */
    WordBook wordBook;
    TextView demoText;
    View demoPanel;
    private LinearLayout followReadPanel;
    private ImageView readBtn;
    private ImageView readUsBtn;
    private TextView wordText;
    private TextView wordSpellText;
    private TextView wordUsSpellText;
    private TextView wordMeanText;
    private ImageView favorBtn;

    /**
     * NEW_TASK is added for the case of a non-activity context, where startActivity needs it. From
     * an activity the screen starts with request code 0 and a custom open transition.
     */
    public static void open(WordBook wordBook, Context context) {
        if (wordBook == null) {
            return;
        }
        Intent intent = new Intent(context, WordBookDetailActivity.class);
        intent.putExtra("wordBook", wordBook);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, 0);
            activity.overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
        } else
            context.startActivity(intent);
    }

    /**
     * Queries the network first and opens the screen only if the result holds a word; the WordBook
     * built here has no line, news id or speak URL, and its time is the moment of the reply.
     */
    public static void open(final String word, final Context context) {
        if (word == null) {
            return;
        }

        SpeakDataMan.getSpeakDataMan().queryFromNetwork(word, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object userdata, String msg) {
                ToastUtils.show("无法查看详情，请检查网络");
            }

            @Override
            public void onComplete(Object userdata, Object result) {
                // The reply is read as a Map whose "wordResult" entry is a WordQuery; a missing
                // entry shows a toast instead of opening.
                Map resultMap = (Map) result;
                WordQuery wordResult = (WordQuery) resultMap.get("wordResult");
                if (wordResult != null) {
                    WordBook book = new WordBook();
                    book.setWord(word);
                    book.setTime(System.currentTimeMillis());
                    book.setMeans(wordResult.getMean());
                    book.setSpell(wordResult.getSpell());
                    book.setSpellUS(wordResult.getUsSpell());
                    WordBookDetailActivity.open(book, context);
                } else {
                    ToastUtils.show("无法查看详情");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rtranslate_wordbook_detail);
        // May be null if the intent has no extra; show() and the lookups then do nothing, but
        // click handlers still read wordBook.
        wordBook = (WordBook) getIntent().getSerializableExtra("wordBook");
        wordText = (TextView) findViewById(R.id.word);
        wordMeanText = (TextView) findViewById(R.id.wordMeans);
        wordSpellText = (TextView) findViewById(R.id.wordSpell);
        wordUsSpellText = (TextView) findViewById(R.id.wordUsSpell);
        demoText = (TextView) findViewById(R.id.demoText);
        demoPanel = findViewById(R.id.demoPanel);


        followReadPanel = (LinearLayout) findViewById(R.id.followReadPanel);
        readBtn = (ImageView) findViewById(R.id.readBtn);
        readUsBtn = (ImageView) findViewById(R.id.readUsBtn);
        favorBtn = (ImageView) findViewById(R.id.favorBtn);
        favorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleWordBarStatus(wordBook);
            }
        });

        findViewById(R.id.dictBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = String.format("http://m.youdao.com/dict?le=eng&q=%s", wordBook.getWord());
                ForwardHelper.toWebActivity(WordBookDetailActivity.this, url, "单词详情");
            }
        });

        wordSpellText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The UK spelling text and its read button both play with idx 1; the US pair below
                // uses idx 2.
                playVoice(wordBook.getUkSpeakResourceUrl(), 1);
            }
        });
        readBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(wordBook.getUkSpeakResourceUrl(), 1);
            }
        });
        wordUsSpellText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(wordBook.getSpeakResourceUrl(), 2);
            }
        });
        readUsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(wordBook.getSpeakResourceUrl(), 2);
            }
        });

        show();
    }

    /**
     * Empty meaning or word leaves the earlier text in place rather than clearing it, so a later
     * lookup without a meaning keeps the old one.
     */
    public void show() {
        if (wordBook != null) {
            if (!TextUtils.isEmpty(wordBook.getMeans())) {
                // Drops one trailing newline, so "n. apple\n" shows as "n. apple"; with "a\n\n"
                // one newline remains.
                if (wordBook.getMeans().endsWith("\n")) {
                    wordMeanText.setText(wordBook.getMeans().substring(0, wordBook.getMeans().length() - 1));
                } else
                    wordMeanText.setText(wordBook.getMeans());
            }
            if (!TextUtils.isEmpty(wordBook.getWord())) {
                wordText.setText(wordBook.getWord());
            }
            // An empty spelling hides both the spelling text and its read button; the US pair
            // below follows the same rule.
            if (!TextUtils.isEmpty(wordBook.getSpell())) {
                wordSpellText.setText(wordBook.getSpell());
                wordSpellText.setVisibility(View.VISIBLE);
                readBtn.setVisibility(View.VISIBLE);
            } else {
                wordSpellText.setVisibility(View.GONE);
                readBtn.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(wordBook.getSpellUS())) {
                wordUsSpellText.setText(wordBook.getSpellUS());
                wordUsSpellText.setVisibility(View.VISIBLE);
                readUsBtn.setVisibility(View.VISIBLE);
            } else {
                wordUsSpellText.setVisibility(View.GONE);
                readUsBtn.setVisibility(View.GONE);
            }

            // Runs last so the favorite icon follows the database state of the word now shown.
            refreshWordBarStatus(wordBook.getWord());
        }
    }

    /**
     * onResume runs on every return to the screen; this flag limits the lookups to the first one
     * for each activity instance.
     */
    boolean isFirst = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
            queryWordDemo();
            // The local and network lookups both replace wordBook on success, so whichever
            // finishes last wins. Each replacement keeps line, news id and speak URL from the
            // record it replaces.
            refreshWordForLocal();
            refreshWordFornetwork();
        }
    }

    private void refreshWordForLocal() {
        if (wordBook == null)
            return;
        // The callback copies line, news id and speak URL from wordBook as it is when the reply
        // arrives, not when the query started. A failed query is silent; a reply without a word
        // shows a toast.
        SpeakDataMan.getSpeakDataMan().query(wordBook.getWord(), new HttpModuleHandleListener() {
            @Override
            public void onFail(Object userdata, String msg) {

            }

            @Override
            public void onComplete(Object userdata, Object result) {
                Map resultMap = (Map) result;
                WordQuery wordResult = (WordQuery) resultMap.get("wordResult");
                if (wordResult != null) {
                    WordBook book = new WordBook();
                    book.setWord(wordBook.getWord());
                    book.setLine(wordBook.getLine());
                    book.setNewsId(wordBook.getNewsId());
                    book.setSpeakResourceUrl(wordBook.getSpeakResourceUrl());
                    book.setTime(System.currentTimeMillis());
                    book.setMeans(wordResult.getMean());
                    book.setSpell(wordResult.getSpell());
                    book.setSpellUS(wordResult.getUsSpell());
                    wordBook = book;
                    show();
                } else {
                    ToastUtils.show("无法查看详情");
                }
            }
        });

    }

    private void refreshWordFornetwork() {
        if (wordBook == null)
            return;
        // Same record rebuild as the local lookup, but the data comes from the network query.
        SpeakDataMan.getSpeakDataMan().queryFromNetwork(wordBook.getWord(), new HttpModuleHandleListener() {
            @Override
            public void onFail(Object userdata, String msg) {

            }

            @Override
            public void onComplete(Object userdata, Object result) {
                Map resultMap = (Map) result;
                WordQuery wordResult = (WordQuery) resultMap.get("wordResult");
                if (wordResult != null) {
                    WordBook book = new WordBook();
                    book.setWord(wordBook.getWord());
                    book.setLine(wordBook.getLine());
                    book.setNewsId(wordBook.getNewsId());
                    book.setSpeakResourceUrl(wordBook.getSpeakResourceUrl());
                    book.setTime(System.currentTimeMillis());
                    book.setMeans(wordResult.getMean());
                    book.setSpell(wordResult.getSpell());
                    book.setSpellUS(wordResult.getUsSpell());
                    wordBook = book;
                    show();
                } else {
                    ToastUtils.show("无法查看详情");
                }
            }
        });
    }

    private void queryWordDemo() {
        // Calls wordBook.getWord() directly, with no null check before the call.
        TranslateDataMan.getDataMan().queryWordDemo(wordBook.getWord(), new HttpModuleHandleListener() {
            @Override
            public void onFail(Object userdata, String msg) {
                demoPanel.setVisibility(View.GONE);
            }

            @Override
            public void onComplete(Object userdata, Object result) {
                List<TranslateWord> translateWordList = (List<TranslateWord>) result;
                if (translateWordList != null) {
                    // Builds numbered HTML; two examples give "1. s1<br/>m1<br/>2.
                    // s2<br/>m2<br/>". A null list leaves the panel as it was, while an empty list
                    // shows the panel with no text.
                    StringBuilder demoSB = new StringBuilder();
                    int i = 1;
                    for (TranslateWord w : translateWordList) {
                        demoSB.append(i++ + ". ").append(w.getSentence()).append("<br/>").append(w.getMeans()).append("<br/>");
                    }
                    demoText.setText(Html.fromHtml(demoSB.toString()));
                    demoPanel.setVisibility(View.VISIBLE);
                } else {
                    return;
                }
            }
        });
    }

    /**
     * The audio URL comes from the current word and idx; for the word apple and idx 2 it ends in
     * "audio=apple&type=2". A toast is shown before playback, and the playback callbacks do
     * nothing.
     */
    public synchronized void playVoice(String url, int idx) {
        if (wordBook == null) {
            return;
        }

        String url2 = "http://dict.youdao.com/dictvoice?audio=" + wordBook.getWord() + "&type=" + idx;
        ToastUtils.show("正在发音");
        AudioMgr.startPlayVoice(url2, new AudioMgr.SuccessListener() {
            @Override
            public void success() {

            }

            @Override
            public void playover() {

            }
        });
    }

    /**
     * Shows the add icon when the word is not saved and the delete icon when it is.
     */
    public void refreshWordBarStatus(String word) {
        if (!WordBookSQLDataMan.getDbDataManager().isExistWordBook(word)) {
            favorBtn.setBackgroundResource(R.drawable.rtranslate_ic_quick_query_add_pressed);
        } else {
            favorBtn.setBackgroundResource(R.drawable.rtranslate_ic_quick_query_del_pressed);
        }
    }

    /**
     * Existence, deletion and saving all go by the word text. A saved copy takes every field
     * except time, and the icon is set directly from the branch taken without querying the
     * database again.
     */
    public void toggleWordBarStatus(WordBook wordBookR) {
        if (WordBookSQLDataMan.getDbDataManager().isExistWordBook(wordBookR.getWord())) {
            WordBookSQLDataMan.getDbDataManager().deleteWordBook(wordBookR.getWord());
            favorBtn.setBackgroundResource(R.drawable.rtranslate_ic_quick_query_add_pressed);
        } else {
            WordBook wordBook = new WordBook();
            wordBook.setWord(wordBookR.getWord());
            wordBook.setLine(wordBookR.getLine());
            wordBook.setNewsId(wordBookR.getNewsId());
            wordBook.setMeans(wordBookR.getMeans());
            wordBook.setSpell(wordBookR.getSpell());
            wordBook.setSpellUS(wordBookR.getSpellUS());
            wordBook.setSpeakResourceUrl(wordBookR.getSpeakResourceUrl());
            WordBookSQLDataMan.getDbDataManager().saveWordbook(wordBook);
            favorBtn.setBackgroundResource(R.drawable.rtranslate_ic_quick_query_del_pressed);
        }
    }

    @Override
    public String getStatType() {
        return "wordbook_detail";
    }

    /**
     * Reports the word currently shown, so it changes when a lookup replaces wordBook.
     */
    @Override
    public String getStatValue() {
        return wordBook.getWord();
    }
}
