/*
 * Shows a sequence of follow-read items as swipeable cards, one card per item, with each card's
 * text masked by block characters until toggled and its audio playable. The static open overloads
 * get an item from a source list, from an id, or directly, and pass it to the screen as a
 * serializable extra. The field news holds the current item. followReads drives the prev/next
 * lookups, and viewPageDatas is the list object the pager adapter reads. Page selection and the
 * prev/next buttons both move news, then refreshNextPrev shows or hides the buttons from news's
 * position in followReads.
 */
package com.tormevex.listenline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import com.calmetra.tingli.LazyListenDataMan;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tormevex.base.AudioMgr;
import com.tormevex.base.ETNoBackFragmentActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.FontUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.CirclePageIndicator;
import com.tormevex.readfollow.FollowRead;
import com.tormevex.readfollow.FollowReadDataMan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class CourseListenLineDetailActivity extends ETNoBackFragmentActivity {

    ViewPager mViewPager;
    ViewPagerAdapter viewPagerAdapter;
    TextView progressText;

    /**
     * Index last reported by the page listener; getCurrentPage computes its own index from news
     * and neither reads nor updates this field.
     */
    int currentPage;
    /**
     * Ordered items for prev/next lookups, matched to news by id and replaced wholesale in
     * initMenuFollowRead.
     */
    List<FollowRead> followReads = new ArrayList();
    FollowRead news;
    private boolean isFirst = true;
    private View prevBtn;
    private View nextBtn;
    private CirclePageIndicator indicator;
    /**
     * The adapter holds this same list object, so it is refilled with clear and addAll rather than
     * reassigned, and each refill is followed by notifyDataSetChanged.
     */
    List<FollowRead> viewPageDatas = new ArrayList();

    /**
     * Fetches a source's item list through LazyListenDataMan and opens the screen on its first
     * item; an empty list or a failed request opens nothing and shows no message.
     */
    public static void open(String fromId, String source, final Context context) {
        LazyListenDataMan.getDataMan().listFollowReads(fromId, source, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object tag, String reason) {
            }

            @Override
            public void onComplete(Object tag, Object result) {
                List<FollowRead> followReads = (List<FollowRead>) result;
                if (followReads.size() > 0) {
                    open(followReads.get(0), context);
                }
            }
        });
    }

    /**
     * Fetches one item by id and opens the screen on it; a failure or a null result shows a toast
     * instead.
     */
    public static void open(String id, final Context context) {
        FollowReadDataMan.getDataMan().detailFollowRead(id, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object tag, String reason) {
                ToastUtils.show("获取数据失败");
            }

            @Override
            public void onComplete(Object tag, Object result) {
                FollowRead news1 = (FollowRead) result;
                if (news1 != null) {
                    open(news1, context);
                } else {
                    ToastUtils.show("获取数据失败");
                }
            }
        });
    }

    /**
     * Does nothing when either argument is null. From an Activity the screen starts with request
     * code 0 and a custom transition, so the caller's onActivityResult fires on return; any other
     * context starts it plainly.
     */
    public static void open(FollowRead listenLine, Context context) {
        if (listenLine == null || context == null) {
            return;
        }
        Intent intent = new Intent(context, CourseListenLineDetailActivity.class);
        intent.putExtra("news", listenLine);
        // A non-Activity context needs this flag to start an activity; it is set on both paths.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, 0);
            activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
        } else {
            context.startActivity(intent);
        }
    }

    private SystemBarTintManager tintManager;

    /**
     * On API 21 and later the status bar is colored directly; on 19 and 20 the bars turn
     * translucent and SystemBarTintManager draws the color behind the status bar; below 19 nothing
     * changes.
     */
    @SuppressLint("NewApi")
    public void setStatusColor() {
        if (Build.VERSION.SDK_INT >= 19) {
            if (Build.VERSION.SDK_INT > 20) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.main_statusbar_color));
            } else {
                //透明导航栏
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                //透明状态栏
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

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

        // Set up front, so the caller gets RESULT_OK however the screen is closed.
        setResult(RESULT_OK);
        try {
            // requestFeature must come before setContentView, which is why this block precedes the
            // layout; if the window rejects the feature, the exception is swallowed and the screen
            // still opens.
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        } catch (Exception e) {
        }
        // initMenuFollowRead and the prev/next checks dereference news, so the screen depends on
        // this extra being present.
        news = (FollowRead) getIntent().getSerializableExtra("news");
        setContentView(R.layout.listenline_course_listen_line_detail);
        progressText = (TextView) findViewById(R.id.progressText);
        prevBtn = findViewById(R.id.prevBtn);
        nextBtn = findViewById(R.id.nextBtn);

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canNext()) {
                    FollowRead news1 = next();
                    if (news1 != null) {
                        news = news1;
                        // news is replaced before getCurrentPage runs, so the lookup finds the new
                        // item's index, e.g. moving from index 2 selects page 3.
                        mViewPager.setCurrentItem(getCurrentPage());
                        refreshData();
                    }
                }
            }
        });

        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canPrev()) {
                    FollowRead news1 = prev();
                    if (news1 != null) {
                        news = news1;
                        mViewPager.setCurrentItem(getCurrentPage());
                        refreshData();
                    }
                }
            }
        });

        // initViewPager runs first because initMenuFollowRead notifies the adapter it creates.
        initViewPager();
        initMenuFollowRead();
        refreshData();
    }

    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        viewPagerAdapter = new ViewPagerAdapter(viewPageDatas);

        // Keeps up to four pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(viewPagerAdapter);

        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);

        float radius = DensityUtil.dip2px(this, 5);
        indicator.setRadius(radius);
        indicator.setStrokeColor(Color.WHITE);
        indicator.setStrokeWidth(2);
        indicator.setFillColor(Color.WHITE);
        indicator.setPageColor(Color.TRANSPARENT);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // A swipe takes news from the pager's data, shows a one-based position over the
                // total (index 2 of 5 reads 3/5), plays the new item's audio and refreshes the
                // buttons.
                news = viewPageDatas.get(i);
                currentPage = i;
                progressText.setText((i + 1) + "/" + viewPageDatas.size());
                playSpeak();
                refreshData();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Stops any playing audio before starting the current item's speak URL, so selections do not
     * overlap.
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
     * True when news's id matches at some index i and i+1 is still in range; with ids 7, 8, 9 and
     * news id 9 it returns false. Items with a null id never match.
     */
    final boolean canNext() {
        if (followReads != null) {
            for (int i = 0; i < followReads.size(); i++) {
                Long curId = followReads.get(i).getId();
                if (curId != null && curId.equals(news.getId())) {
                    if (i + 1 < followReads.size()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the item after the first entry matching news's id, or null when that match is last
     * or nothing matches; with ids 7, 8, 9 and news id 8 it returns the item with id 9.
     */
    final FollowRead next() {
        if (followReads != null) {
            for (int i = 0; i < followReads.size(); i++) {
                Long curId = followReads.get(i).getId();
                if (curId != null && curId.equals(news.getId())) {
                    if (i + 1 < followReads.size()) {
                        return followReads.get(i + 1);
                    }
                }
            }
        }
        return null;
    }


    /**
     * Index of the first item whose id equals news's id; 0 when news is null or no id matches, so
     * such an item maps to the first page.
     */
    final int getCurrentPage() {
        int currentPage = 0;
        if (news != null) {
            for (int i = 0; i < followReads.size(); i++) {
                Long curId = followReads.get(i).getId();
                if (curId != null && curId.equals(news.getId())) {
                    currentPage = i;
                    break;
                }
            }
        }
        return currentPage;
    }

    /**
     * Mirror of next: the item before the first id match, or null when the match is at index 0 or
     * nothing matches.
     */
    final FollowRead prev() {
        if (followReads != null) {
            for (int i = 0; i < followReads.size(); i++) {
                Long curId = followReads.get(i).getId();
                if (curId != null && curId.equals(news.getId())) {
                    if (i - 1 >= 0) {
                        return followReads.get(i - 1);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Checks only the first item: true when the list is non-empty and its first id is non-null and
     * differs from news's id.
     */
    final boolean canPrev() {
        if (followReads != null && followReads.size() > 0) {
            Long firstId = followReads.get(0).getId();
            if (firstId != null && !firstId.equals(news.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * loadFollowReads is tried first; when it yields nothing, the list is requested and loaded
     * again in the callback. On both paths the pager data is refilled and setFirstIn moves to
     * news's page.
     */
    private void initMenuFollowRead() {
        followReads = FollowReadDataMan.getDataMan().loadFollowReads(news.getFromId(), news.getSource());
        if (followReads == null || followReads.size() == 0) {
            FollowReadDataMan.getDataMan().listFollowReads(news.getFromId(), news.getSource(), new HttpModuleHandleListener() {
                @Override
                public void onFail(Object tag, String reason) {
                }

                @Override
                public void onComplete(Object tag, Object result) {
                    followReads = FollowReadDataMan.getDataMan().loadFollowReads(news.getFromId(), news.getSource());
                    viewPageDatas.clear();
                    viewPageDatas.addAll(followReads);
                    viewPagerAdapter.notifyDataSetChanged();
                    setFirstIn();
                    // This path refreshes the buttons itself because it can complete after
                    // onCreate's refreshData has run; the direct branch relies on that later call.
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
     * Sets the label and plays audio for news's index, then selects that page; with news at index
     * 0 of 4 the label reads 1/4.
     */
    final void setFirstIn() {
        int currentIndex = getCurrentPage();
        progressText.setText((currentIndex + 1) + "/" + viewPageDatas.size());
        playSpeak();
        mViewPager.setCurrentItem(currentIndex);
    }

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
    public void loginBack(View view) {
        finish();
    }


    @Override
    protected void onDestroy() {
        // Stops audio so playback does not continue after the screen is destroyed.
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
        return "followread_detail";
    }

    public String getStatValue() {
        return news.getId() + "";
    }

    /**
     * Builds one card per item, caching card views by item id and remembering per position whether
     * the full text is shown.
     */
    class ViewPagerAdapter extends PagerAdapter {
        private List<FollowRead> datas;
        /**
         * Card views keyed by item id, so a page recreated for the same item reuses its inflated
         * view.
         */
        private Map newsView = new WeakHashMap();

        /**
         * Maps a position to its reveal state: 1 shows the full text, while 0 or no entry shows
         * the mask. The state is keyed by position, not by item.
         */
        Map<Integer, Integer> showTextMap = new HashMap();

        public ViewPagerAdapter(List<FollowRead> news) {
            this.datas = news;
        }

        /**
         * Returning POSITION_NONE makes notifyDataSetChanged drop and recreate every page, which
         * is how a refilled list reaches the screen.
         */
        @Override
        public int getItemPosition(Object object) {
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
            // The bounds check covers a list that shrank after the page was created; the view is
            // found in the cache by the item's id.
            if (position < datas.size() && position >= 0) {
                FollowRead listenLine = datas.get(position);
                View view = (View) newsView.get(listenLine.getId());
                container.removeView(view);
            }
        }

        /**
         * Emits one block character per two input characters, rounding up: 5 characters give 3
         * blocks, 4 give 2, and an empty string gives an empty result.
         */
        final String getMaskStr(String s) {
            int len = s.length();
            StringBuilder str = new StringBuilder("");
            for (int i = 0; i < len; i++) {
                char c = s.charAt(i);
                if (i % 2 == 0) {
                    str.append("■");
                }
            }
            return str.toString();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final FollowRead listenLine = datas.get(position);
            // A cached view is reused and rebound; a new one is inflated without attaching and
            // stored under the item's id.
            View view = (View) newsView.get(listenLine.getId());
            if (view == null) {
                view = LayoutInflater.from(CourseListenLineDetailActivity.this).inflate(R.layout.listenline_course_listen_line_card, mViewPager, false);
                newsView.put(listenLine.getId(), view);
            }
            final TextView contentText = (TextView) view.findViewById(R.id.content);
            final TextView toggleBtn = (TextView) view.findViewById(R.id.toggleBtn);
            ImageView readBtn = (ImageView) view.findViewById(R.id.readBtn);

            FontUtils.populateRobotLight(contentText);

            if (!TextUtils.isEmpty(listenLine.getContent())) {
                contentText.setText(getMaskStr(listenLine.getContent()));
            }
            // The tag keeps the unmasked content, so the toggle and refreshShowText can rebuild
            // either form from the view alone.
            contentText.setTag(listenLine.getContent());

            toggleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips this position's state in showTextMap and swaps the text and button
                    // label between the full and masked forms.
                    Integer showTextCount = showTextMap.get(position);
                    if (showTextCount == null || showTextCount == 0) {
                        contentText.setText(contentText.getTag() + "");
                        showTextMap.put(position, 1);
                        toggleBtn.setText("隐藏文本");
                    } else {
                        contentText.setText(getMaskStr(contentText.getTag() + ""));
                        showTextMap.put(position, 0);
                        toggleBtn.setText("显示文本");
                    }
                }
            });
            readBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike playSpeak, this starts the card's audio without calling AudioMgr.stop
                    // first.
                    AudioMgr.startPlayVoice(listenLine.getSpeakUrl(), new AudioMgr.SuccessListener() {
                        @Override
                        public void success() {

                        }

                        @Override
                        public void playover() {

                        }
                    });
                }
            });
            // Applies the remembered state after binding, so a recreated page returns masked or
            // revealed as before.
            refreshShowText(contentText, toggleBtn, position);
            // A cached view may still be a child of the pager. Removing it first avoids adding a
            // view that already has a parent, which ViewGroup rejects.
            container.removeView(view);
            container.addView(view);
            return view;
        }

        /**
         * Sets the text and label from showTextMap for this position, reading the full content
         * from the view's tag.
         */
        private void refreshShowText(TextView contentText, TextView toggleBtn,
                                     int position) {
            Integer showTextCount = showTextMap.get(position);
            if (showTextCount == null || showTextCount == 0) {
                contentText.setText(getMaskStr(contentText.getTag() + ""));
                toggleBtn.setText("显示文本");
            } else {
                contentText.setText(contentText.getTag() + "");
                toggleBtn.setText("隐藏文本");
            }
        }
    }
}
