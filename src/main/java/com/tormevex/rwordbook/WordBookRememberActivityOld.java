/*
 * Shows the words of a serialized WordBookMenu one at a time as flashcards. The word and its
 * optional spelling appear first, and the meaning is revealed on demand. onCreate reads the menu
 * from the intent, wires the buttons and loads the word list. The first onResume then calls
 * nextWordBook, which picks the entry at currentIndex and has show render it and play its audio.
 * The remembered button records the word through WordMenuDataMan before advancing. Past the last
 * word, only the restart button stays visible; it reopens the group screen and finishes.
 */
package com.tormevex.rwordbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.AudioMgr;
import com.tormevex.base.ETActivity;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.rtranslate.R;

import java.util.List;

public class WordBookRememberActivityOld extends ETActivity {

    WordBookMenu menu;
    TextView wordMeanText;
    Button unRememberedBtn;
    WordBook wordBook;
    private TextView wordText;
    private TextView wordSpellText;
    private ImageView readBtn;
    private Button rememberedBtn;
    private TextView moreBtn;

    /**
     * Does nothing when the menu is null. From an Activity context it starts for result with
     * request code 0 and applies a custom transition. From any other context it uses plain
     * startActivity, which the NEW_TASK flag allows.
     */
    public static void open(WordBookMenu newsPush, Context context) {
        if (newsPush != null) {
            Intent intent = new Intent(context, WordBookRememberActivityOld.class);
            intent.putExtra("menu", newsPush);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (context instanceof Activity) {
                Activity aty = (Activity) context;
                aty.startActivityForResult(intent, 0);
                aty.overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
            } else {
                context.startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rtranslate_wordbook_remember);

        menu = (WordBookMenu) getIntent().getSerializableExtra("menu");
        wordText = (TextView) findViewById(R.id.word);
        wordMeanText = (TextView) findViewById(R.id.wordMeans);
        wordSpellText = (TextView) findViewById(R.id.wordSpell);
        readBtn = (ImageView) findViewById(R.id.readBtn);
        unRememberedBtn = (Button) findViewById(R.id.unRememberedBtn);
        rememberedBtn = (Button) findViewById(R.id.rememberedBtn);

        moreBtn = (TextView) findViewById(R.id.moreBtn);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wordBook != null)
                    WordBookDetailActivity.open(wordBook.getWord(), WordBookRememberActivityOld.this);
            }
        });

        restartBtn = (Button) findViewById(R.id.restartBtn);

        restartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WordBookForwardHelper.toWordbookGroupActivity(menu, WordBookRememberActivityOld.this);
                WordBookRememberActivityOld.this.finish();
            }
        });

        unRememberedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap reveals the meaning and relabels the button as "next". A tap while
                // the meaning is visible advances instead. nextWordBook restores the original
                // label and show hides the meaning again, so every word goes through this two-step
                // cycle.
                if (wordMeanText.getVisibility() != View.VISIBLE) {
                    showMeans();
                    unRememberedBtn.setText("下一个");
                } else {
                    nextWordBook();
                }
            }
        });

        rememberedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wordBook != null && !rememberPending) {
                    // Runs 100 ms later on the main thread; a second tap in that window is ignored.
                    rememberPending = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rememberPending = false;
                            // Saves the current word under the menu's code, then moves to the next
                            // card.
                            WordMenuDataMan.getDataMan().addRememberedWords(menu.getCode(), wordBook.getWord());
                            nextWordBook();
                        }
                    }, 100);

                }
            }
        });

        wordSpellText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wordBook != null)
                    playVoice();
            }
        });

        readBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wordBook != null)
                    playVoice();
            }
        });

        // An empty or missing word list shows a toast and finishes. Calling finish inside onCreate
        // skips onResume, so nextWordBook is not reached for that list.
        if (menu != null) {
            wordBooks = menu.getWordBooks();
            if (wordBooks == null || wordBooks.size() < 1) {
                ToastUtils.show("暂无可背单词");
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume loads a word. Later resumes, such as coming back from the detail
        // screen, keep the current card.
        if (isFirst) {
            isFirst = false;
            nextWordBook();
        }
    }


    private boolean isFirst = true;
    private boolean rememberPending = false;

    public void showMeans() {
        wordMeanText.setVisibility(View.VISIBLE);
        moreBtn.setVisibility(View.VISIBLE);
    }

    private int currentIndex = 0;
    private Button restartBtn;
    private List<WordBook> wordBooks;

    /**
     * currentIndex always points at the next word to show and is incremented after show. With 3
     * words, calls show indices 0, 1 and 2. The fourth call sees 3 >= 3 and switches to the
     * finished state, hiding both answer buttons.
     */
    public void nextWordBook() {
        if (currentIndex >= wordBooks.size()) {
            ToastUtils.show("已背诵完毕");
            restartBtn.setVisibility(View.VISIBLE);

            unRememberedBtn.setVisibility(View.GONE);
            rememberedBtn.setVisibility(View.GONE);
        } else {
            restartBtn.setVisibility(View.GONE);

            unRememberedBtn.setVisibility(View.VISIBLE);
            rememberedBtn.setVisibility(View.VISIBLE);
            unRememberedBtn.setText("沒记住");
            wordBook = wordBooks.get(currentIndex);
            show();
            currentIndex++;
        }
    }

    /**
     * Strips one trailing newline from the meaning, so "a\n" shows as "a". An empty meaning or
     * word leaves the previous text in place. A spelling that is only whitespace hides both the
     * spelling text and the read button. The meaning and the more button are hidden so each new
     * card starts unrevealed, then the audio plays automatically.
     */
    public void show() {
        if (wordBook == null)
            return;
        if (!TextUtils.isEmpty(wordBook.getMeans())) {
            if (wordBook.getMeans().endsWith("\n")) {
                wordMeanText.setText(wordBook.getMeans().substring(0, wordBook.getMeans().length() - 1));
            } else {
                wordMeanText.setText(wordBook.getMeans());
            }
        }
        if (!TextUtils.isEmpty(wordBook.getWord())) {
            wordText.setText(wordBook.getWord());
        }
        if (wordBook.getSpell() != null && !TextUtils.isEmpty(wordBook.getSpell().trim())) {
            wordSpellText.setText(wordBook.getSpell());
            wordSpellText.setVisibility(View.VISIBLE);
            readBtn.setVisibility(View.VISIBLE);
        } else {
            wordSpellText.setVisibility(View.GONE);
            readBtn.setVisibility(View.GONE);
        }
        wordMeanText.setVisibility(View.GONE);

        moreBtn.setVisibility(View.GONE);

        playVoice();
    }

    /**
     * Streams the word's pronunciation from an online dictionary voice endpoint, with the word
     * appended as a query parameter. Both callbacks are empty, so the outcome of playback is not
     * observed here.
     */
    public synchronized void playVoice() {
        if (wordBook != null) {
            String playurl = "http://dict.youdao.com/dictvoice?audio=" + wordBook.getWord() + "&type=2";
            AudioMgr.startPlayVoice(playurl, new AudioMgr.SuccessListener() {
                @Override
                public void success() {

                }

                @Override
                public void playover() {

                }
            });
        }
    }
}
