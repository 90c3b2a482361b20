/*
 * Shows the words of one word-book menu as a swipeable deck of cards whose text starts masked,
 * with prev/next buttons, a page indicator, a progress label and spoken audio. The activity copies
 * the menu's words into a list that the pager adapter and the navigation methods all read. The
 * "current" word is tracked by its word string, and the position and button state are derived from
 * it. Every time a page is shown, the word is recorded as remembered on a background thread. A
 * single mask flag is shared by all card views, so revealing or hiding one card changes all of
 * them.
 */
package com.tormevex.rwordbook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tormevex.base.AudioMgr;
import com.tormevex.base.ETNoBackFragmentActivity;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.FontUtils;
import com.tormevex.base.view.CirclePageIndicator;
import com.tormevex.rtranslate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

@SuppressWarnings("deprecation")
public class WordBookRememberActivity extends ETNoBackFragmentActivity {
    WordBookMenu menu;
    WordBook news;
    ViewPager mViewPager;
    private View prevBtn, nextBtn;
    TextView progressText;

    private CirclePageIndicator indicator;
    private ViewPagerAdapter viewPagerAdapter;
    int currentPage;

    /**
     * Launches the screen with the menu as a serializable extra. It does nothing when either
     * argument is null. An Activity context starts it for a result, with request code 0, and plays
     * the custom open transition; any other context uses a plain start.
     */
    public static void open(WordBookMenu news, Context context) {
        if (news == null || context == null)
            return;

        Intent intent = new Intent(context, WordBookRememberActivity.class);
        intent.putExtra("news", news);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, 0);
            activity.overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Android 4.4 设置状态栏颜色
     */
    private SystemBarTintManager tintManager;

    /**
     * On SDK versions above KITKAT_WATCH it sets the window's status bar color directly. On 4.4 it
     * makes the bars translucent and paints the status bar through SystemBarTintManager. Older
     * versions are left unchanged.
     */
    @SuppressLint("NewApi")
    public void setStatusColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.main_statusbar_color));
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                tintManager = new SystemBarTintManager(this);
                tintManager.setStatusBarTintColor(getResources().getColor(R.color.main_statusbar_color));
                tintManager.setStatusBarTintEnabled(true);
            }
        }
    }
    /**
     * Set to false on the first onResume, so that setFirstIn runs only once per activity instance.
     */
    private boolean isFirst = true;

    /**
     * The result is set to OK up front, so a caller using startActivityForResult gets RESULT_OK
     * however the screen is closed. The progress window feature has to be requested before
     * setContentView, and any exception from that request is swallowed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor();
        super.onCreate(savedInstanceState);
        setResult(Activity.RESULT_OK);
        try {
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        } catch (Exception e) {
        }
        menu = (WordBookMenu) this.getIntent().getSerializableExtra("news");
        setContentView(R.layout.rtranslatewordbook_line_detail);
        progressText = (TextView) findViewById(R.id.progressText);
        prevBtn = findViewById(R.id.prevBtn);
        nextBtn = findViewById(R.id.nextBtn);

        nextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example with words [a,b,c] and the current word b: canNext is true and next()
                // returns c. The pager then moves to index 2, found by getCurrentPage.
                if (canNext()) {
                    WordBook nextNews = next();

                    if (nextNews != null) {
                        news = nextNews;
                        mViewPager.setCurrentItem(getCurrentPage());
                        refreshData();
                    }
                }
            }
        });

        prevBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (canPrev()) {
                    WordBook nextNews = prev();

                    if (nextNews != null) {
                        news = nextNews;
                        mViewPager.setCurrentItem(getCurrentPage());
                        refreshData();
                    }
                }
            }
        });

        // The menu must hold at least one word, because get(0) picks the starting word.
        wordBooks.clear();
        wordBooks.addAll(menu.getWordBooks());
        news = wordBooks.get(0);
        initViewPager();
        refreshData();
    }

    /**
     * A copy of the menu's words. Adapter count, progress text and all prev/next lookups use this
     * list, so it must not change while the pager is attached.
     */
    List<WordBook> wordBooks = new ArrayList<WordBook>();

    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPagerAdapter = new ViewPagerAdapter();
        // Four offscreen pages on each side are kept alive, so most cards stay in the adapter's
        // cache while the user swipes.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(viewPagerAdapter);

        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);
        indicator.setRadius(DensityUtil.dip2px(this, 5.0f));
        indicator.setStrokeColor(0xffffffff);
        indicator.setStrokeWidth(2.0f);
        indicator.setFillColor(0xffffffff);
        indicator.setPageColor(0x00000000);
        // The listener is registered on the indicator rather than the pager. A page selection
        // updates the current word, the "position/size" label (index 1 of 10 shows "2/10") and the
        // audio and button visibility, then records the word as remembered off the main thread.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                news = wordBooks.get(position);
                currentPage = position;
                progressText.setText((position + 1) + "/" + wordBooks.size());
                playSpeak();
                refreshData();
                ThreadHelper.run(new ThreadHelper.BackThreadListener() {

                    @Override
                    public void background() {
                        WordMenuDataMan.getDataMan().addRememberedWords(menu.getCode(), news.getWord());
                    }
                });
            }
        });
    }

    /**
     * Stops any audio that is playing before it starts the current word's pronunciation, so fast
     * paging does not overlap voices. The callbacks are intentionally empty.
     */
    final void playSpeak() {
        AudioMgr.stop();
        AudioMgr.startPlayVoice(news.getSpeakResourceUrl(), new AudioMgr.SuccessListener() {

            @Override
            public void success() {
            }

            @Override
            public void playover() {
            }
        });
    }

    /**
     * Finds the current word by string equality. It is true if any match has an entry after it;
     * for example, with the current word being the last entry, the answer is false. When a word
     * appears twice, any occurrence that is not last makes it true.
     */
    final boolean canNext() {
        boolean isOk = false;
        if (wordBooks != null) {
            for (int i = 0; i < wordBooks.size(); i++) {
                String id = wordBooks.get(i).getWord();

                if (id != null && id.equals(news.getWord())) {
                    if (i + 1 < wordBooks.size()) {
                        isOk = true;
                        break;
                    }
                }
            }
        }
        return isOk;
    }

    /**
     * Returns the entry after the first matching occurrence that has a successor, or null when the
     * current word is last or not found.
     */
    final WordBook next() {
        if (wordBooks != null) {
            for (int i = 0; i < wordBooks.size(); i++) {
                String id = wordBooks.get(i).getWord();

                if (id != null && id.equals(news.getWord())) {
                    if (i + 1 < wordBooks.size()) {
                        return wordBooks.get(i + 1);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the index of the first entry whose word equals the current one. It falls back to 0
     * when news is null or nothing matches.
     */
    final int getCurrentPage() {
        if (news != null) {
            for (int i = 0; i < wordBooks.size(); i++) {
                String id = wordBooks.get(i).getWord();

                if (id != null && id.equals(news.getWord())) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the entry before the first matching occurrence that is not at index 0, or null if
     * there is none.
     */
    final WordBook prev() {
        if (wordBooks != null) {
            for (int i = 0; i < wordBooks.size(); i++) {
                String id = wordBooks.get(i).getWord();

                if (id != null && id.equals(news.getWord())) {
                    if (i - 1 >= 0) {
                        return wordBooks.get(i - 1);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only compares against the first entry: it is true whenever the current word differs from the
     * word at index 0, without searching the rest of the list.
     */
    final boolean canPrev() {
        boolean isOk = false;
        if (wordBooks != null && wordBooks.size() > 0) {
            String id = wordBooks.get(0).getWord();
            if (id != null && !id.equals(news.getWord())) {
                isOk = true;
            }
        }
        return isOk;
    }

    /**
     * Runs from the first onResume, after the content view and pager exist. It sets the label,
     * plays the current word and moves the pager. It also records the first word as remembered,
     * because an initial selection at the current position may not trigger onPageSelected.
     */
    private void setFirstIn() {
        int i = getCurrentPage();

        progressText.setText((i + 1) + "/" + wordBooks.size());
        playSpeak();
        mViewPager.setCurrentItem(i);

        ThreadHelper.run(new ThreadHelper.BackThreadListener() {
            @Override
            public void background() {
                WordMenuDataMan.getDataMan().addRememberedWords(menu.getCode(), news.getWord());
            }
        });
    }

    final void refreshData() {
        refreshNextPrev();
    }

    /**
     * Buttons use GONE rather than INVISIBLE, so the layout can reclaim their space at either end
     * of the list.
     */
    public void refreshNextPrev() {
        if (canNext())
            nextBtn.setVisibility(View.VISIBLE);
        else
            nextBtn.setVisibility(View.GONE);

        if (canPrev())
            prevBtn.setVisibility(View.VISIBLE);
        else
            prevBtn.setVisibility(View.GONE);
    }

    @Override
    public void loginBack(View v) {
        finish();
    }

    /**
     * Stops playback, so audio does not keep running after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        AudioMgr.stop();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
            setFirstIn();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Card views are cached by word string in a WeakHashMap and reused when a page is instantiated
     * again. isMask is one flag for the whole adapter, not one per card.
     */
    class ViewPagerAdapter extends PagerAdapter {
        private Map newsView = new WeakHashMap();
        boolean isMask = true;

        public ViewPagerAdapter() {
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // which recreates all pages.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return wordBooks.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Positions outside the list are ignored. The view is only detached from the container; it
         * stays in the cache for reuse.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (position >= wordBooks.size() || position < 0)
                return;

            WordBook news = wordBooks.get(position);
            View view = (View) newsView.get(news.getWord());
            container.removeView(view);
        }

        /**
         * Produces one block character per character of the input; for example, "apple" gives five
         * blocks. It uses length() only, so the content of the text is hidden but its length is
         * not.
         */
        final String getMaskStr(String txt) {
            int len = txt.length();
            StringBuilder out = new StringBuilder("");
            for (int i = 0; i < len; i++) {
                out.append("■");
            }
            return out.toString();
        }

        @SuppressWarnings("unchecked")
        final void resetAll() {
            for (Object obj : newsView.entrySet()) {
                Map.Entry<String, View> item = (Map.Entry<String, View>) obj;
                View view = item.getValue();

                TextView contentView = (TextView) view.findViewById(R.id.content);
                TextView toggleButton = (TextView) view.findViewById(R.id.toggleBtn);
                ImageView readBtn = (ImageView) view.findViewById(R.id.readBtn);
                TextView spellText = (TextView) view.findViewById(R.id.spellText);
                View moreBtn = (View) view.findViewById(R.id.moreBtn);

                refreshShowText(contentView, toggleButton, spellText, moreBtn);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final WordBook news = wordBooks.get(position);
            // Cards are keyed by word, so two entries with the same word share one view.
            View view = (View) newsView.get(news.getWord());

            if (view == null) {
                view = LayoutInflater.from(WordBookRememberActivity.this).inflate(
                        R.layout.rtranslate_wordbook_remember_card, mViewPager, false);
                newsView.put(news.getWord(), view);
            }

            final TextView contentView = (TextView) view.findViewById(R.id.content);
            final TextView toggleButton = (TextView) view.findViewById(R.id.toggleBtn);
            final ImageView readBtn = (ImageView) view.findViewById(R.id.readBtn);
            final TextView spellText = (TextView) view.findViewById(R.id.spellText);
            final View moreBtn = (View) view.findViewById(R.id.moreBtn);

            moreBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    WordBookDetailActivity.open(news, WordBookRememberActivity.this);
                }
            });

            FontUtils.populateRobotLight(contentView);

            // The word is stored as the content view's tag, and the spelling as the spellText tag
            // when it is not empty. refreshShowText rebuilds the text from these tags, not from
            // the WordBook.
            if (!TextUtils.isEmpty(news.getWord())) {
                contentView.setText(getMaskStr(news.getWord()));
            }
            if (!TextUtils.isEmpty(news.getSpell())) {
                spellText.setText(news.getSpell());
                spellText.setTag(news.getSpell());
            }

            contentView.setTag(news.getWord());

            // Flips the shared flag and updates this card's text, button label and "more" button,
            // then resetAll brings every other cached card to the same state.
            toggleButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isMask) {
                        contentView.setText(contentView.getTag() + "");
                        String spell = news.getSpell() + "";
                        if ("null".equalsIgnoreCase(spell))
                            spell = "";
                        spellText.setText(spell);
                        toggleButton.setText("隐藏所有");
                        moreBtn.setVisibility(View.VISIBLE);
                        isMask = false;
                    } else {
                        contentView.setText(getMaskStr(news.getWord()));
                        spellText.setText(getMaskStr(news.getSpell() + ""));
                        toggleButton.setText("显示所有");
                        moreBtn.setVisibility(View.GONE);
                        isMask = true;
                    }
                    resetAll();
                }
            });

            readBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AudioMgr.startPlayVoice(news.getSpeakResourceUrl(), new AudioMgr.SuccessListener() {

                        @Override
                        public void success() {
                        }

                        @Override
                        public void playover() {
                        }
                    });
                }
            });

            // Applies the current shared mask state to a card that was just created or reused, so
            // it matches the others.
            refreshShowText(contentView, toggleButton, spellText, moreBtn);

            // A reused cached view may still be attached to the container. It is removed first,
            // because adding a child that already has a parent throws.
            container.removeView(view);
            container.addView(view);
            return view;
        }

        /**
         * A null tag becomes the text "null". When masked, this shows as four blocks; when
         * unmasked, it is replaced by an empty spelling.
         */
        private void refreshShowText(TextView contentView, final TextView toggleButton, TextView spellText, View moreBtn) {
            if (isMask) {
                contentView.setText(getMaskStr(contentView.getTag() + ""));
                spellText.setText(getMaskStr(spellText.getTag() + ""));
                toggleButton.setText("显示所有");
                moreBtn.setVisibility(View.GONE);
            } else {
                contentView.setText(contentView.getTag() + "");
                String spell = spellText.getTag() + "";
                if ("null".equalsIgnoreCase(spell))
                    spell = "";
                spellText.setText(spell);
                toggleButton.setText("隐藏所有");
                moreBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A fixed statistics type name for this screen.
     */
    public String getStatType() {
        return "wordreadmember_detail";
    }

    /**
     * The statistics value is the current word's id converted to a string.
     */
    public String getStatValue() {
        return news.getId() + "";
    }
}
