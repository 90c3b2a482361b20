/*
 * Hosts one listening article, passed in the intent extra "la", in a ViewPager whose pages and tab
 * labels depend on that article: four pages when followRead() is true, one page when its content
 * is empty, and three otherwise. The article must be read before initView builds the adapter,
 * because getItem and getTitles both branch on it. Four fixed tab TextViews are hidden, recoloured
 * by selectTab and mapped to page indexes by their click handlers. A static instance lets
 * ListenerBrowserTabForwardHelper finish this screen before opening another, and a static listener
 * is told whenever it finishes.
 */
package com.tormevex.listen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormevex.base.ETBackFragmentActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.view.PagerSlidingTabStrip;
import com.tormevex.comment.CommentDataMan;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.listen.question.QuestionDetailFragment;
import com.tormevex.rwordbook.WordListFragment;

/**
 * 文章活动，用来打开每一篇文章
 */

public class ListenerBrowserTabActivity extends ETBackFragmentActivity {
    /**
     * Shared by all instances; set through setFinishListener and called from finish() with the
     * finishing activity as context.
     */
    private static ListenFinishListener finishListener;

    /**
     * Set at the end of onCreate; ListenerBrowserTabForwardHelper._open finishes it and clears it
     * before starting a new article screen.
     */
    public static ListenerBrowserTabActivity instance;
    ListenActicle news;
    mPagerAdapter adapter;
    ViewPager contentPager;
    Fragment currentTab;
    /**
     * Comment count text from refreshCommentNum; it stays empty until that request completes, and
     * the settings dialog shows whatever value is here when it opens.
     */
    String count = "";

    private PagerSlidingTabStrip tabs;
    private TextView mTab1;
    private TextView tabpoint1;
    private TextView mTab2;
    private TextView tabpoint2;
    private TextView mTab3;
    private TextView tabpoint3;
    private TextView mTab4;
    private TextView tabpoint4;
    private View index_tab1;
    private View index_tab2;
    private View index_tab3;
    private View index_tab4;

    private RelativeLayout headBar;
    private View moreBtn;

    public static interface ListenFinishListener {
        void finish(Context ctx);
    }

    public static void setFinishListener(ListenFinishListener finishListener) {
        ListenerBrowserTabActivity.finishListener = finishListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listenerbrowsertab);

        // Must be read before initView, because the adapter and the tab titles branch on this
        // article.
        news = (ListenActicle) getIntent().getSerializableExtra("la");

        initView();
        initTabsValue();
        instance = this;
    }

    /**
     * Guards the comment-count request so that it runs on the first resume only, not on every
     * return to this screen.
     */
    private boolean isFirst = true;

    @Override
    public void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
            refreshCommentNum();
        }
    }

    public void changeListen(ListenActicle ma) {
        ListenerBrowserTabForwardHelper.open(ma,this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        if (finishListener != null) {
            // Runs after super.finish(), with this activity as context, on every finish path,
            // including the back button through loginBack.
            finishListener.finish(this);
        }
    }

    @Override
    public void loginBack(View v) {
        finish();
    }

    public void showMoreList() {
        // The dialog gets the article and the current count; its callbacks act on the shared
        // ListenerBrowserFragment instance, and each one does nothing while that instance is null.
        ListenSettingDialog dialog = new ListenSettingDialog(this, news);
        dialog.setListener(new ListenSettingDialog.ListenSettingListener() {
            @Override
            public void setFontSize() {
            }

            @Override
            public void setChineseSwitch(boolean chkEnabled) {
                if (ListenerBrowserFragment.listenBrowserFragment != null) {
                    if (chkEnabled) {
                        ListenerBrowserFragment.listenBrowserFragment.openChinese();
                    } else {
                        ListenerBrowserFragment.listenBrowserFragment.closeChinese();
                    }
                }
            }

            @Override
            public void setCatch(boolean enabled) {
                if (ListenerBrowserFragment.listenBrowserFragment != null) {
                    ListenerBrowserFragment.listenBrowserFragment.refreshCatchBtn();
                }
            }

            @Override
            public void setScreenLight(boolean chkEnabled) {
                // The keep-screen-on flag is changed only when the browser fragment exists; with
                // no fragment, the toggle leaves the window as it is.
                if (ListenerBrowserFragment.listenBrowserFragment != null) {
                    if (chkEnabled) {
                        ListenerBrowserTabActivity.this.getWindow().addFlags(
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        ListenerBrowserTabActivity.this.getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            }
        });
        // count is read when the dialog opens, so a request still in flight shows an empty string.
        dialog.setCommentText(count);
        dialog.showShare(moreBtn, 0, 0, 0);
    }

    /**
     * Reapplies the stored screen-light setting to this window; it is called once, at the end of
     * initView.
     */
    private void refreshScreenLight() {
        //设置屏幕常亮
        ListenDataMan m = ListenDataMan.getListenDataMan();

        if (m.isScreenLight()) {
            this.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            this.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void initView() {
        contentPager = (ViewPager) findViewById(R.id.categorypager);
        adapter = new mPagerAdapter(getSupportFragmentManager());
        contentPager.setAdapter(adapter);
        // A limit of 4 keeps every page alive once created, since the adapter has at most four
        // pages.
        contentPager.setOffscreenPageLimit(4);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.categorytabs);
        // The adapter is attached before the strip is bound, so the strip can read the page count
        // and the titles from getTitles.
        tabs.setViewPager(contentPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentTab = adapter.getItem(position);
                // Restyles the fixed labels for the page the user swiped or tapped to.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // initTabsValue runs after initView and sets the indicator height again, to 3dp, so that
        // later value is the one that takes effect.
        tabs.setIndicatorHeight(8);
        mTab1 = (TextView) findViewById(R.id.tab1);
        mTab2 = (TextView) findViewById(R.id.tab2);
        mTab3 = (TextView) findViewById(R.id.tab3);
        mTab4 = (TextView) findViewById(R.id.tab4);

        tabpoint1 = (TextView) findViewById(R.id.tabpoint1);
        tabpoint2 = (TextView) findViewById(R.id.tabpoint2);
        tabpoint3 = (TextView) findViewById(R.id.tabpoint3);
        tabpoint4 = (TextView) findViewById(R.id.tabpoint4);

        index_tab1 = (View) findViewById(R.id.index_tab1);
        index_tab2 = (View) findViewById(R.id.index_tab2);
        index_tab3 = (View) findViewById(R.id.index_tab3);
        index_tab4 = (View) findViewById(R.id.index_tab4);

        headBar = (RelativeLayout) findViewById(R.id.headBar);
        // These labels are separate from the strip's own tabs; each click handler maps its label
        // to a page index that depends on the article's layout.
        mTab1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                contentPager.setCurrentItem(0);
            }
        });

        mTab2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In follow-read mode this label is page 1; otherwise it selects page 0.
                if (news.followRead())
                    contentPager.setCurrentItem(1);
                else if(TextUtils.isEmpty(news.getContent()))
                    contentPager.setCurrentItem(0);
                else
                    contentPager.setCurrentItem(0);
            }
        });
        mTab3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: a normal article has pages 0 原文, 1 单词 and 2 提问 under mTab2 to mTab4, so
                // tapping mTab3 selects page 1; in follow-read mode mTab3 is page 2.
                if (news.followRead())
                    contentPager.setCurrentItem(2);
                else
                    contentPager.setCurrentItem(1);
            }
        });
        mTab4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (news.followRead())
                    contentPager.setCurrentItem(3);
                else
                    contentPager.setCurrentItem(2);
            }
        });

        moreBtn = findViewById(R.id.moreBtn);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreList();
            }
        });

        View view = findViewById(R.id.title_separator);
        // The start page and the visible labels follow the same branches as getTitles: follow-read
        // opens on page 1; an empty-content article shows one page with every label hidden; a
        // normal article opens on page 0 with the first label hidden.
        if (news.followRead()) {
            contentPager.setCurrentItem(1);

            currentTab = adapter.getItem(1);
        } else if(TextUtils.isEmpty(news.getContent())){
            contentPager.setCurrentItem(0);

            currentTab = adapter.getItem(0);
            mTab1.setVisibility(View.GONE);
            tabpoint1.setVisibility(View.GONE);
            index_tab1.setVisibility(View.GONE);

            mTab2.setVisibility(View.GONE);
            tabpoint2.setVisibility(View.GONE);
            index_tab2.setVisibility(View.GONE);

            mTab3.setVisibility(View.GONE);
            tabpoint3.setVisibility(View.GONE);
            index_tab3.setVisibility(View.GONE);

            mTab4.setVisibility(View.GONE);
            tabpoint4.setVisibility(View.GONE);
            index_tab4.setVisibility(View.GONE);

            // With every label hidden, the head bar and the title separator are recoloured for the
            // single-page layout.
            headBar.setBackgroundColor(0xff000000);
            view.setBackgroundColor(0xff000000);
            selectTab(0);
        } else {
            contentPager.setCurrentItem(0);

            currentTab = adapter.getItem(0);
            mTab1.setVisibility(View.GONE);
            tabpoint1.setVisibility(View.GONE);
            index_tab1.setVisibility(View.GONE);

            // Highlights mTab2, which stands for page 0 in the three-page layout.
            selectTab(0);
        }

        //标题分隔线仅在 Lollipop 以下显示
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

        //设置屏幕常亮
        refreshScreenLight();
    }

    /**
     * Requests the summary of "audio" comments for this article id. On success the result, cast to
     * String, replaces count; on failure count keeps its old value.
     */
    private void refreshCommentNum() {
        CommentDataMan.getCommentDataMan().listCommentSummary(news.getId(),
                "audio", new HttpModuleHandleListener() {

                    @Override
                    public void onFail(Object tag, String arg1) {
                    }

                    @Override
                    public void onComplete(Object tag, Object arg1) {
                        count = (String) arg1;
                    }
                });
    }

    @SuppressLint("ResourceAsColor")
    public void selectTab(int position) {
        int colorBlue = getResources().getColor(R.color.main_color);
        mTab1.setTextColor(0xffaaaaaa);
        mTab2.setTextColor(0xffaaaaaa);
        mTab3.setTextColor(0xffaaaaaa);
        mTab4.setTextColor(0xffaaaaaa);
        tabpoint1.setVisibility(View.GONE);
        tabpoint2.setVisibility(View.GONE);
        tabpoint3.setVisibility(View.GONE);
        tabpoint4.setVisibility(View.GONE);
        if (!news.followRead()) {
            mTab1.setVisibility(View.GONE);
            tabpoint1.setVisibility(View.GONE);
            if (position == 0) {
                mTab2.setTextColor(colorBlue);
                tabpoint2.setVisibility(View.VISIBLE);
            } else if (position == 1) {
                mTab3.setTextColor(colorBlue);
                tabpoint3.setVisibility(View.VISIBLE);
            } else {
                mTab4.setTextColor(colorBlue);
                tabpoint4.setVisibility(View.VISIBLE);
            }
        } else {
            if (position == 0) {
                mTab1.setTextColor(colorBlue);
                tabpoint1.setVisibility(View.VISIBLE);
            } else if (position == 1) {
                mTab2.setTextColor(colorBlue);
                tabpoint2.setVisibility(View.VISIBLE);
            } else if (position == 2) {
                mTab3.setTextColor(colorBlue);
                tabpoint3.setVisibility(View.VISIBLE);
            } else {
                mTab4.setTextColor(colorBlue);
                tabpoint4.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each getItem call builds a new fragment for the position, and a position outside the current
     * layout returns null. The page count and the titles come from getTitles, so the adapter and
     * the tab strip follow the same article branches.
     */
    class mPagerAdapter extends FragmentStatePagerAdapter {

        public mPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment rf = null;
            //跟读
            if (news.followRead()) {
                if (position == 0) {
                    rf = new WordListFragment();
                } else if (position == 1) {
                    rf = new ListenerBrowserFragment();
                } else if (position == 2) {
                    rf = new WordListFragment();
                } else if (position == 3) {
                    rf = new QuestionDetailFragment();
                }
                //电台
            } else if(news != null && TextUtils.isEmpty(news.getContent())) {
                if (position == 0) {
                    rf = new ListenerBrowserFragment();
                }
                //普通
            } else{
                if (position == 0) {
                    rf = new ListenerBrowserFragment();
                } else if (position == 1) {
                    rf = new WordListFragment();
                } else if (position == 2) {
                    rf = new QuestionDetailFragment();
                } 
            }
            return rf;
        }

        @Override
        public int getCount() {
            return getTitles().length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTitles()[position];
        }

    }
    @Override
    protected void onDestroy() {
        // Playback state is saved only when the close-on-exit setting is false, and that setting
        // defaults to true: the player is paused and its position is stored under
        // "CurrentPosition". Any exception is swallowed, so clearing the window flag and
        // super.onDestroy below still run.
        try {
            //如果播放不结束，则保存断点
            boolean PLAY_CLOSE = SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_CLOSE, true);
            if (!PLAY_CLOSE) {
                if (ListenMgr.mp != null) {
                    ListenMgr.pausePlay(this);
                    SuperDataMan.savePref("CurrentPosition", ListenMgr.mp.getCurrentPosition());
                }
            }
        } catch (Exception e) {
        }

        //如果当前界面设置屏幕常亮，退出时取消
        this.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onDestroy();

    }

    /**
     * Styles the strip after initView has bound it. Sizes are converted from dp to pixels for the
     * current display; for example, 3dp on a screen with density 2.0 gives a 6px indicator.
     */
    private void initTabsValue() {

        tabs.setIndicatorColor(0xffbe1029);
        tabs.setDividerColor(0x00000000);

        // set tab background color
        tabs.setBackgroundColor(0xffffffff);

        // set underline and indicator height
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
                        .getDisplayMetrics()));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3, getResources()
                        .getDisplayMetrics()));

        tabs.setSelectedTextColor(0xffbe1029);
        tabs.setTextColor(0xffa0a0a0);
    }
    /**
     * Supplies the adapter's page count and titles; a null article falls through to the normal
     * three-title branch.
     */
    public String[] getTitles() {
        String[] titles = null;
        if (news != null && news.followRead()) {
            titles = new String[]{"跟读", "原文", "单词", "提问"};
        } else if(news != null && TextUtils.isEmpty(news.getContent())){
            titles = new String[]{"电台"};
        } else{
            titles = new String[]{"原文", "单词", "提问"};
        }
        return titles;
    }
}
