/*
 * Detail screen for one course, opened through toCourseDetailActivity with the course object in
 * the intent. onCreate colours the status bar, reads that object and binds the header: image,
 * title, download count and lesson count. It then builds a two-page pager, with the lesson catalog
 * on page 0 and the description on page 1. The two header buttons, the tab strip and selectTab are
 * kept in step, so tapping a button, swiping or calling selectTab all move the pager and switch
 * which separator and button are highlighted.
 */
package com.tormevex.listenline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tormevex.base.ETFragmentActivity;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.view.PagerSlidingTabStrip;
import com.tormevex.ebase.data.TataActicle;

public class CourseDetailActivity extends ETFragmentActivity {

    private ImageView mainImage;

    private TextView titleText;

    private TextView downloadText;

    private TextView mainCatagoryText;
    private TextView introBtn;
    private TextView muluBtn;
    private View sep1, sep2;

    private ViewPager contentPager;
    private PagerSlidingTabStrip tabs;
    private mPagerAdapter adapter;
    private boolean isFirst = true;

    private SystemBarTintManager tintManager;

    /**
     * The course travels as a Serializable extra under the key "collection", which onCreate reads
     * back; the custom animations replace the default transition.
     */
    public static void toCourseDetailActivity(Activity activity,
            TataActicle collection) {
        Intent intent = new Intent(activity, CourseDetailActivity.class);
        intent.putExtra("collection", collection);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.base_open_in_anim,
                R.anim.base_open_out_anim);
    }

    private void initHeaderView() {
        mainImage = (ImageView) this.findViewById(R.id.mainImage);
        titleText = (TextView) this.findViewById(R.id.titleText);
        downloadText = (TextView) this.findViewById(R.id.downloadText);
        mainCatagoryText = (TextView) this.findViewById(R.id.mainCatagoryText);
        introBtn = (TextView) this.findViewById(R.id.introBtn);
        muluBtn = (TextView) this.findViewById(R.id.muluBtn);
        // The catalog button selects page 0 and the intro button page 1, matching the order in
        // mPagerAdapter.getItem.
        muluBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        introBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
    }

    private void initView() {

        contentPager = (ViewPager) this.findViewById(R.id.pager);
        adapter = new mPagerAdapter(this.getSupportFragmentManager());
        contentPager.setAdapter(adapter);
        // With only two pages, a limit of one keeps the page beside the current one alive, so both
        // fragments stay created while switching.
        contentPager.setOffscreenPageLimit(1);
        this.tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        this.tabs.setTextColorResource(R.color.black);
        this.tabs.setDividerColorResource(R.color.common_list_divider);
        this.tabs.setIndicatorColorResource(R.color.red);
        this.tabs.setSelectedTextColorResource(R.color.red);

        tabs.setViewPager(contentPager);
        // Swipes go through selectTab so the header buttons and separators follow the page shown.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                selectTab(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @SuppressLint("NewApi")
    public void setStatusColor() {
        // Runs before super.onCreate in onCreate. On API 21 and above the window's own status bar
        // colour is set. On API 19 and 20 the bars are made translucent and SystemBarTintManager
        // draws the colour behind the status bar. Below 19 nothing changes.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // 判断是否为5.0以上的手机..设置状态栏颜色
            if (Build.VERSION.SDK_INT > 20) {
                getWindow().setStatusBarColor(
                        getResources().getColor(R.color.main_statusbar_color));
            } else {
                // 沉浸式状态栏
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                tintManager = new SystemBarTintManager(this);
                tintManager.setStatusBarTintColor(getResources().getColor(
                        R.color.main_statusbar_color));
                tintManager.setStatusBarTintEnabled(true);
            }
        }
    }

    TataActicle collection;
    private String code;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor();
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.listenline_course_detail);
        // The intent must carry this extra, because the next line reads its id without a null
        // check.
        collection = (TataActicle) this.getIntent().getSerializableExtra(
                "collection");
        code = String.valueOf(collection.getId());
        title = collection.getTitle();
        sep1 = findViewById(R.id.sep1);
        sep2 = findViewById(R.id.sep2);
        // Order matters: the header views must be found before initData writes into them, and the
        // pager must exist before selectTab moves it.
        initHeaderView();
        initView();
        initData();

        selectTab(0);
    }

    /**
     * 0 selects the catalog page; any other value, for example 1 or 2, falls to the else branch
     * and selects the description page. The active button takes the main colour and the other a
     * fixed grey.
     */
    public void selectTab(int type) {
        if (type == 0) {
            sep1.setVisibility(View.VISIBLE);
            sep2.setVisibility(View.INVISIBLE);
            contentPager.setCurrentItem(0);
            introBtn.setTextColor(0xff555555);
            muluBtn.setTextColor(getResources().getColor(R.color.main_color));
        } else {
            sep2.setVisibility(View.VISIBLE);
            sep1.setVisibility(View.INVISIBLE);
            contentPager.setCurrentItem(1);
            introBtn.setTextColor(getResources().getColor(R.color.main_color));
            muluBtn.setTextColor(0xff555555);
        }
    }

    public void refreshBookDetailInfo() {
        // Without a course or its id there is nothing to show, so the header keeps whatever it
        // had.
        if (collection == null || collection.getId() == null) {
            return;
        }
        if (!TextUtils.isEmpty(collection.getTitle())) {
            titleText.setText(collection.getTitle());
        }

        // Concatenates the count with a fixed suffix, for example 120 views gives "120次下载".
        downloadText.setText(collection.getViewTimes() + "次下载");
        if (!TextUtils.isEmpty(collection.getTypeName())) {
            collection.getTypeName();
        }

        // For example, a course with 12 lessons shows "包含课程12个".
        mainCatagoryText.setText("包含课程" + collection.getNum() + "个");

        if (!TextUtils.isEmpty(collection.getSubtitle())) {
            collection.getSubtitle();
        }
    }

    public void initData() {
        if (!TextUtils.isEmpty(collection.getTitle())) {
            titleText.setText(collection.getTitle());
        }
        ImageManager.bindImage(mainImage, collection.getImgUrl());
        mainImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(collection.getImgUrl())
                        && collection.getImgUrl().toLowerCase()
                                .startsWith("http")) {

                }
            }
        });

        this.refreshBookDetailInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
        }
    }

    private class mPagerAdapter extends FragmentStatePagerAdapter {

        public mPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "test";
        }

        @Override
        public Fragment getItem(int pos) {
            // Position 0 builds the catalog for this course's code and title; every other position
            // builds the description from the course subtitle. FragmentStatePagerAdapter may call
            // this again after a page is destroyed, and each call creates a fresh fragment.
            if (pos != 0) {
                return new CourseDescListFragment(collection.getSubtitle());
            } else {
                return new CourseCatalogListFragment(code, title);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * The statistics type is a fixed string, and the value is the id of the course read from the
     * intent.
     */
    public String getStatType() {
        return "course_detail_menu";
    }

    public String getStatValue() {
        return String.valueOf(collection.getId());
    }
}
