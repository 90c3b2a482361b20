/*
 * Shows one menu's recitation progress as remembered words over total cached words, and offers
 * three actions. The user can open the full word list, open the group screen to recite a batch, or
 * reset progress after confirming in a SwDialog. refreshStatus reads both counts from
 * WordMenuDataMan. It runs on every resume, so progress made on the recite screen shows on return,
 * and it also runs right after a reset.
 */
package com.tormevex.rwordbook;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.util.SpanUtils;
import com.tormevex.base.view.SwDialog;
import com.tormevex.base.view.SwDialog.DialogListener;
import com.tormevex.rtranslate.R;

import java.util.List;

public class WordBookMenuDetailActivity extends ETActivity {

    WordBookMenu menu;

    private TextView title;
    private TextView totalNumText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rtranslate_wordbook_menu_detail);
        menu = (WordBookMenu) getIntent().getSerializableExtra("menu");
        title = (TextView) findViewById(R.id.title);
        findViewById(R.id.wordBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                WordBookForwardHelper.toWordbookListActivity(menu,
                        WordBookMenuDetailActivity.this);
            }
        });
        findViewById(R.id.listenBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                WordBookForwardHelper.toWordbookGroupActivity(menu,
                        WordBookMenuDetailActivity.this);
            }
        });
        totalNumText = (TextView) findViewById(R.id.totalNumText);

        findViewById(R.id.resetBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SwDialog dialog = new SwDialog(WordBookMenuDetailActivity.this, "重新背诵", "你确定要重新背诵吗？");
                dialog.setOkListener(new DialogListener() {
                    
                    @Override
                    public void handle() {
                        // After clearing the remembered words for this code, the count is redrawn
                        // at once instead of waiting for the next resume.
                        WordMenuDataMan.getDataMan().clearRememberedWords(menu.getCode());
                        refreshStatus();
                    }
                });
                dialog.show();
            }
        });

        // The layout's own title text stays unless the menu has a non-empty title.
        if (title != null && !TextUtils.isEmpty(menu.getTitle()))
            title.setText(menu.getTitle());

    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshStatus();
    }

    public void refreshStatus() {
        List<WordBook> loadCacheMenuWords = WordMenuDataMan.getDataMan()
                .loadCacheMenuWords(menu.getCode());
        // The total is the number of cached words, so the menu must already be downloaded, which
        // WordBookMenuActivity checks before opening this screen.
        String totalNum = "背诵了   "
                + WordMenuDataMan.getDataMan().getRememberedWordsCount(
                        menu.getCode()) + "/" + loadCacheMenuWords.size() + "  个单词";
        // Restyle the count part between the leading label and the trailing unit
        SpanUtils.changeTextSize(totalNumText, totalNum, 3,
                totalNum.length() - 4,
                33,
                R.color.theme_day_main_forecolor_text);
    }

    @Override
    public String getStatType() {
        return "wordbook_menu_detail";
    }

    @Override
    public String getStatValue() {
        // Builds the same "code-title" stat value as the group screen, such as "12-CET4".
        return new StringBuilder(String.valueOf(menu.getCode())).append("-")
                .append(menu.getTitle()).toString();
    }
}
