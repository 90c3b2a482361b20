/*
 * Runs a fill-in-the-blank listening drill over one series of FollowRead sentences, one card per
 * pager page, starting from the FollowRead passed in the intent. That item's fromId and source
 * select the series: it is loaded from the local store, or fetched over the network and then
 * reloaded when the local load is empty. followReads and viewPageDatas hold the same items, and
 * viewPageDatas is the adapter's own list. news tracks the current item: swiping sets it from the
 * page position, while the prev and next buttons find it by id in followReads and then move the
 * pager. Typed answers are saved through LazyListenDataMan per follow id and word offset and are
 * put back whenever a card's blanks are rebuilt.
 */
package com.tormevex.listenline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmetra.tingli.LazyListenDataMan;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tormevex.base.AudioMgr;
import com.tormevex.base.ETNoBackFragmentActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.view.CirclePageIndicator;
import com.tormevex.base.view.FlowLayout;
import com.tormevex.readfollow.BlankWord;
import com.tormevex.readfollow.FollowRead;
import com.tormevex.readfollow.FollowReadDataMan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class CourseListenLinePracticeDetailActivity extends ETNoBackFragmentActivity {
    TextView progressText;
    TextView scoresText;
    FollowRead news;

    /**
     * The series as loaded, replaced whole in initMenuFollowRead; canNext, next, prev, canPrev and
     * getCurrentPage all search it by id.
     */
    List<FollowRead> followReads = new ArrayList();

    NoScrollViewPager mViewPager;
    ViewPagerAdapter viewPagerAdapter;

    private CirclePageIndicator indicator;

    int currentPage;
    private View prevBtn;
    private View nextBtn;

    private SystemBarTintManager tintManager;


    private Paint mPaint;
    private boolean isFirst = true;

    /**
     * Passed by reference to the adapter, so clearing and refilling it and then calling
     * notifyDataSetChanged changes the pages shown.
     */
    List<FollowRead> viewPageDatas = new ArrayList<FollowRead>();


    /**
     * Fetches the series and opens its first item; on failure or an empty result nothing opens.
     */
    public static void open(String fromId, String source, final Context context) {

        LazyListenDataMan.getDataMan().listFollowReads(fromId, source, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object request, String errMsg) {

            }

            @Override
            public void onComplete(Object request, Object result) {
                List<FollowRead> dataList = (List) result;
                if (dataList.size() > 0) {
                    open(dataList.get(0), context);
                }
            }
        });
    }

    /**
     * Returns silently on a null item or context. An Activity caller gets startActivityForResult
     * with request code 0 and the open animation; any other context uses plain startActivity,
     * which on Android needs the NEW_TASK flag added above.
     */
    public static void open(FollowRead news, Context context) {
        if (news == null || context == null) {
            return;
        }

        Intent intent = new Intent(context, CourseListenLinePracticeDetailActivity.class);
        intent.putExtra("news", news);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 0);
            ((Activity) context).overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
        } else {
            context.startActivity(intent);
        }

    }


    /**
     * On API 21 and up the status bar colour is set directly; on 19 and 20 the bars are made
     * translucent and SystemBarTintManager paints the colour behind them; below 19 nothing
     * changes.
     */
    @SuppressLint("NewApi")
    public void setStatusColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.main_statusbar_color));
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                tintManager = new SystemBarTintManager(this);
                tintManager.setStatusBarTintColor(getResources().getColor(R.color.main_statusbar_color));
                tintManager.setStatusBarTintEnabled(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor();
        super.onCreate(savedInstanceState);
        // Set up front, so a caller that used startActivityForResult gets RESULT_OK however the
        // screen is closed.
        setResult(RESULT_OK);
        // Window features must be requested before content is set, and a late request throws; the
        // exception is swallowed so a refused feature does not stop the screen from opening.
        try {
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        } catch (Exception e) {
        }

        // Must be non-null, because initMenuFollowRead and the id searches call methods on it
        // straight away.
        news = (FollowRead) getIntent().getSerializableExtra("news");

        setContentView(R.layout.listenline_course_listen_line_practice_detail);
        progressText = (TextView) findViewById(R.id.progressText);
        scoresText = (TextView) findViewById(R.id.scoresText);
        prevBtn = findViewById(R.id.prevBtn);
        nextBtn = findViewById(R.id.nextBtn);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTextSize(18.0f);

        // Moves to the item after the current one in followReads, shows its page, then updates
        // which buttons are visible.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canNext()) {
                    FollowRead nextnews = next();
                    if (nextnews != null) {
                        news = nextnews;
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
                    FollowRead nextnews = prev();
                    if (nextnews != null) {
                        news = nextnews;
                        mViewPager.setCurrentItem(getCurrentPage());
                        refreshData();
                    }
                }
            }
        });

        // initViewPager has to run first, since initMenuFollowRead calls the adapter and
        // setFirstIn moves mViewPager; calling them the other way round dereferences null fields.
        initViewPager();
        initMenuFollowRead();
        refreshData();
    }

    private void initViewPager() {
        mViewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        viewPagerAdapter = new ViewPagerAdapter(viewPageDatas);
        mViewPager.setScrollble(true);
        // Keeps up to four pages on each side attached, so their cards and typed text are not torn
        // down while the user swipes nearby.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(viewPagerAdapter);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);


        indicator.setRadius(DensityUtil.dip2px(this, 5.0f));
        indicator.setStrokeColor(0xFFFFFFFF);
        indicator.setStrokeWidth(2.0f);
        indicator.setFillColor(0xFFFFFFFF);
        // An alpha of zero makes unselected dots transparent, so only their white stroke shows.
        indicator.setPageColor(0x0000000);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe makes the page's item current and shows a 1-based count, e.g. position 2
                // of 5 gives "3/5". The old score is hidden because it belongs to the previous
                // card, and the new item's audio starts.
                news = viewPageDatas.get(position);
                progressText.setText((position + 1) + "/" + viewPageDatas.size());
                currentPage = position;

                scoresText.setVisibility(View.GONE);

                playSpeak();
                refreshData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


    }


    /**
     * Linear scan for the element whose id equals the current item's id; true only when another
     * element follows it, e.g. with three items and the current one at index 2 it returns false.
     * Elements with null ids never match.
     */
    final boolean canNext() {
        if (followReads != null) {
            int i = 0;
            for (; i < followReads.size(); ++i) {
                final FollowRead temp = followReads.get(i);
                Long id = temp.getId();
                if (id != null && id.equals(news.getId())) {
                    if (i + 1 < followReads.size()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the element after the match, or null when the current item is last or not found.
     */
    final FollowRead next() {
        if (followReads != null) {
            int i = 0;
            for (; i < followReads.size(); ++i) {
                final FollowRead temp = followReads.get(i);
                Long id = temp.getId();
                if (id != null && id.equals(news.getId())) {
                    if (i + 1 < followReads.size()) {
                        return followReads.get(i + 1);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Index of the current item in followReads by id; when news is null or no id matches it falls
     * back to 0, so the pager shows the first page.
     */
    final int getCurrentPage() {
        if (news != null) {
            for (int i = 0; i < followReads.size(); ++i) {
                final FollowRead temp = followReads.get(i);
                Long id = temp.getId();
                if (id != null && id.equals(news.getId())) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the element before the match, or null when the current item is first or not found.
     */
    final FollowRead prev() {
        if (followReads != null) {
            int i = 0;
            for (; i < followReads.size(); ++i) {
                final FollowRead temp = followReads.get(i);
                Long id = temp.getId();
                if (id != null && id.equals(news.getId())) {
                    if (i - 1 >= 0) {
                        return followReads.get(i - 1);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only compares against the first element: it is true whenever the current id differs from it,
     * including when the current item is not in the list, in which case prev returns null and the
     * click does nothing. A null id on the first element gives false.
     */
    final boolean canPrev() {
        if (followReads != null && followReads.size() > 0) {
            FollowRead temp = followReads.get(0);
            Long id = temp.getId();
            if (id != null && !id.equals(news.getId())) {
                return true;
            }
        }
        return false;
    }

    private void initMenuFollowRead() {
        followReads = FollowReadDataMan.getDataMan().loadFollowReads(news.getFromId(), news.getSource());
        // The network fetch runs when the local load returns nothing.
        if (followReads == null || followReads.size() == 0) {
            // On success the list is read again through FollowReadDataMan for the same fromId and
            // source; the result object itself is not used.
            LazyListenDataMan.getDataMan().listFollowReads(news.getFromId(), news.getSource(), new HttpModuleHandleListener() {
                @Override
                public void onFail(Object request, String errMsg) {
                }

                @Override
                public void onComplete(Object request, Object result) {
                    followReads = FollowReadDataMan.getDataMan().loadFollowReads(news.getFromId(), news.getSource());
                    viewPageDatas.clear();
                    viewPageDatas.addAll(followReads);

                    viewPagerAdapter.notifyDataSetChanged();
                    setFirstIn();
                    // Needed here because onCreate's refreshData ran while the list was still
                    // empty and hid both buttons; in the local branch onCreate's later refreshData
                    // covers this.
                    refreshNextPrev();
                }
            });

        } else {
            viewPageDatas.clear();
            viewPageDatas.addAll(followReads);

            viewPagerAdapter.notifyDataSetChanged();
            setFirstIn();
        }
    }


    /**
     * Stops any clip that is playing first, so swiping between cards never plays two clips over
     * each other.
     */
    final void playSpeak() {
        AudioMgr.stop();
        AudioMgr.startPlayVoice(news.getSpeakUrl(), new AudioMgr.SuccessListener() {
            @Override
            public void success() {

            }

            @Override
            public void playover() {

            }
        });
    }


    /**
     * Puts the pager on the starting item and shows its count, e.g. a start item at index 1 of 4
     * gives "2/4", then plays its audio.
     */
    final void setFirstIn() {
        int id = getCurrentPage();
        progressText.setText((id + 1) + "/" + viewPageDatas.size());
        playSpeak();
        mViewPager.setCurrentItem(id);
    }


    /**
     * Only updates the prev and next buttons, using the current news.
     */
    final void refreshData() {
        refreshNextPrev();
    }

    public void refreshNextPrev() {
        if (canNext()) {
            nextBtn.setVisibility(View.VISIBLE);
        } else {
            nextBtn.setVisibility(View.GONE);
        }
        if (canPrev()) {
            prevBtn.setVisibility(View.VISIBLE);
        } else {
            prevBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void loginBack(View oview) {
        finish();
    }


    @Override
    protected void onDestroy() {
        // Stops playback so audio does not continue after the screen is gone.
        AudioMgr.stop();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    public String getStatType() {
        return "followread_detail_practice";
    }

    /**
     * Concatenation gives "null" when the current item has no id.
     */
    public String getStatValue() {
        return "" + news.getId();
    }

    /**
     * Builds one card per item and keeps it in a weak cache keyed by item id, so later
     * instantiations can reuse it. followMap links each id, as a string, to that card's blank
     * layout for answer checks.
     */
    class ViewPagerAdapter extends PagerAdapter {
        private List<FollowRead> datas;
        private Map newsView = new WeakHashMap();// id -> 卡片视图
        private Map<String, FlowLayout> followMap = new HashMap<String, FlowLayout>();

        /**
         * Records, per page position, that the check button on that card was pressed.
         */
        Map<Integer, Integer> showTextMap = new HashMap<Integer, Integer>();

        public ViewPagerAdapter(List<FollowRead> datas) {
            this.datas = datas;
        }

        /**
         * Checks only the EditText children of the card's layout, comparing each one's text with
         * the expected word kept in its tag. Mismatches turn red and matches dark, and the return
         * is the mismatch count, which is 0 when no layout is registered for the id.
         */
        public int validAnswer(String followId) {
            FlowLayout flowLayout = followMap.get(followId);
            int errorNum = 0;
            if (flowLayout != null) {
                for (int i = 0; i < flowLayout.getChildCount(); ++i) {
                    View view = flowLayout.getChildAt(i);
                    if (view instanceof EditText) {
                        EditText et = (EditText) view;
                        String anwser = (String) et.getTag();
                        if (!CourseUtils.matchAnswer(et.getText().toString(), anwser)) {
                            et.setTextColor(0xFFFF0000);
                            errorNum++;
                        } else {
                            et.setTextColor(0xFF191919);
                        }
                    }
                }

            }
            return errorNum;
        }

        /**
         * Resets every blank to the dark colour and leaves the typed text alone; it returns true
         * whether or not a layout was found.
         */
        public boolean clearAnswer(String followId) {
            FlowLayout flowLayout = followMap.get(followId);
            if (flowLayout != null) {
                for (int i = 0; i < flowLayout.getChildCount(); ++i) {
                    View view = flowLayout.getChildAt(i);
                    if (view instanceof EditText) {
                        EditText et = (EditText) view;
                        et.setTextColor(0xFF191919);
                    }
                }
                return true;
            }
            return true;
        }


        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and re-instantiate every page, so a
            // refilled list is redrawn; the cards themselves come back from the cache by id.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Guards against a position that no longer exists after the list was replaced.
            if (position < datas.size() && position >= 0) {
                FollowRead news = datas.get(position);
                container.removeView((View) newsView.get(news.getId()));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A cached card is reused, but its blanks are rebuilt each time, and fillFlowLayout
            // restores the saved answers.
            final FollowRead news = datas.get(position);
            View rootView = (View) newsView.get(news.getId());
            if (rootView == null) {
                rootView = LayoutInflater.from(CourseListenLinePracticeDetailActivity.this).inflate(R.layout.listenline_course_listen_line_practice_card, mViewPager, false);
                newsView.put(news.getId(), rootView);
            }
            final FlowLayout fillBlankView = (FlowLayout) rootView.findViewById(R.id.content);
            ImageView readBtn = (ImageView) rootView.findViewById(R.id.readBtn);
            final TextView toggleBtn = (TextView) rootView.findViewById(R.id.toggleBtn);
            followMap.put(String.valueOf(news.getId()), fillBlankView);
            fillFlowLayout(fillBlankView, news.getContent(), news.getBlankWords(), String.valueOf(news.getId()));
            readBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioMgr.startPlayVoice(news.getSpeakUrl(), new AudioMgr.SuccessListener() {
                        @Override
                        public void success() {
                        }

                        @Override
                        public void playover() {
                        }
                    });
                }
            });
            toggleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the result on the shared score label; e.g. 2 wrong out of 5 blanks
                    // shows "错误个数:2/5". Zero errors gives the pass text, which also covers a card
                    // with no blanks.
                    showTextMap.put(position, 1);
                    toggleBtn.setText("检查答案");
                    int errorNum = validAnswer(String.valueOf(news.getId()));
                    int count = news.getBlankWords() == null ? 0 : news.getBlankWords().size();
                    scoresText.setVisibility(View.VISIBLE);
                    if (errorNum == 0) {
                        scoresText.setText("perfect! 通过!");
                        scoresText.setBackgroundResource(R.drawable.listenline_btn_round_scores);
                    } else {
                        scoresText.setText("错误个数:" + errorNum + "/" + count);
                        scoresText.setBackgroundResource(R.drawable.listenline_btn_round_scores_error);
                    }
                }
            });

            // A cached card may still be attached from an earlier instantiation, and adding a view
            // that already has a parent throws, so it is detached first.
            container.removeView(rootView);
            container.addView(rootView);
            return rootView;
        }

        /**
         * 填充句子,空格处的单词显示为输入框
         */
        private void fillFlowLayout(FlowLayout layout, String content, List<BlankWord> blankWords, String followId) {
            LayoutInflater inflater = LayoutInflater.from(CourseListenLinePracticeDetailActivity.this);
            layout.removeAllViews();
            Map<Integer, BlankWord> blankWordHashMap = new HashMap<Integer, BlankWord>();
            if (blankWords != null) {
                for (BlankWord blankWord : blankWords) {
                    blankWordHashMap.put(blankWord.getOffset(), blankWord);
                }
            }
            final String[] originArr = content.split(" ");
            for (int i = 0; i < originArr.length; ++i) {
                final int offset = i;
                BlankWord bw = blankWordHashMap.get(i);

                if (bw != null) {
                    final EditText et = (EditText) inflater.inflate(R.layout.listenline_course_listen_line_practice_edittext, layout, false);
                    final BlankWord word = bw;
                    // The expected word is kept in the tag, where validAnswer and the watcher read
                    // it.
                    et.setTag(word.getContent());
                    layout.addView(et);
                    // On every edit the text is saved under the follow id and word offset and
                    // immediately recoloured: red on a mismatch, dark on a match.
                    et.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            LazyListenDataMan.getDataMan().putAnwser(followId, offset, et.getText().toString(), word.getContent());
                            et.setTextColor(0xFF191919);
                            String anwser = (String) et.getTag();
                            if (!CourseUtils.matchAnswer(et.getText().toString(), anwser)) {
                                et.setTextColor(0xFFFF0000);
                            } else {
                                et.setTextColor(0xFF191919);
                            }

                        }
                    });
                    // Set after the watcher is attached, so restoring a saved answer also runs the
                    // watcher, which saves it again and colours it.
                    et.setText(LazyListenDataMan.getDataMan().getAnswer(followId, i));
                    // Removes the entry once it is used; a blank whose offset is past the last
                    // word never gets a box.
                    blankWordHashMap.remove(i);
                } else {
                    String text = originArr[i];
                    TextView textView = (TextView) inflater.inflate(R.layout.listenline_course_listen_line_practice_textview, layout, false);
                    textView.setText(text + " ");
                    layout.addView(textView);
                }
            }

        }

    }

}
