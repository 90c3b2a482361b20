/*
 * Shows one course's detail screen as a two-page ViewPager of CourseListenLineListFragment lists,
 * both built from the course code passed in the launching Intent. toCourseListenDetailActivity
 * packs the code and title as extras, and onCreate reads them back, tints the status bar, finds
 * the separators and calls initView. initView wires the pager, the tab strip and two header
 * buttons. Buttons, tab taps and swipes all go through selectTab, which keeps the pager page, the
 * separator visibility and the button colours in step.
 */
package com.tormevex.listenline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tormevex.base.ETFragmentActivity;
import com.tormevex.base.view.PagerSlidingTabStrip;

public class CourseListenDetailActivity extends ETFragmentActivity {

    private ViewPager contentPager;

    private PagerSlidingTabStrip tabs;
    private mPagerAdapter adapter;

    private TextView titleText, progressText;

    private String code;

    /**
     * Puts the course code and title under the "code" and "title" extras that onCreate reads,
     * starts the screen, and applies the open animation pair to the transition.
     */
    public static void toCourseListenDetailActivity(Activity act, String code, String title) {
        Intent it = new Intent(act, CourseListenDetailActivity.class);
        it.putExtra("code", code);
        it.putExtra("title", title);
        act.startActivity(it);
        act.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }


    private void initView() {
        titleText = (TextView) findViewById(R.id.titleText);
        progressText = (TextView) findViewById(R.id.progressText);
        introBtn = (TextView) findViewById(R.id.introBtn);
        muluBtn = (TextView) findViewById(R.id.muluBtn);
        // muluBtn maps to page 0 and introBtn to page 1, the same order mPagerAdapter.getItem uses
        // for its fragments.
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

        contentPager = (ViewPager) findViewById(R.id.pager);
        adapter = new mPagerAdapter(getSupportFragmentManager());
        contentPager.setAdapter(adapter);
        // With only two pages, a limit of 1 keeps both fragments alive whichever page is shown.
        contentPager.setOffscreenPageLimit(1);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setTextColorResource(R.color.black);
        tabs.setDividerColorResource(R.color.common_list_divider);
        tabs.setIndicatorColorResource(R.color.red);
        tabs.setSelectedTextColorResource(R.color.red);

        tabs.setViewPager(contentPager);
        // Swiping the pager or tapping the strip updates the header through selectTab; the pager
        // is already on that page, so its setCurrentItem call there does not move it.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // title is the "title" extra, which onCreate reads before calling initView.
        titleText.setText(title);
    }

    private SystemBarTintManager tintManager;

    @SuppressLint("NewApi")
    public void setStatusColor() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // From API 21 the window can colour the status bar directly; on KitKat the bars are
            // made translucent and tinted through SystemBarTintManager instead.
            if (android.os.Build.VERSION.SDK_INT > 20) {
                getWindow().setStatusBarColor(this.getResources().getColor(R.color.main_statusbar_color));
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                tintManager = new SystemBarTintManager(this);
                tintManager.setStatusBarTintColor(this.getResources().getColor(R.color.main_statusbar_color));
                tintManager.setStatusBarTintEnabled(true);
            }
        }
    }

    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so the window flags and colour are in
        // place before the layout is attached.
        setStatusColor();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.listenline_course_listen_detail);

        code = getIntent().getStringExtra("code");
        title = getIntent().getStringExtra("title");

        // These must be found before initView and selectTab run, because selectTab changes their
        // visibility.
        sep1 = findViewById(R.id.sep1);
        sep2 = findViewById(R.id.sep2);
        initView();

        // Opens on page 0 with its separator and colours applied.
        selectTab(0);
    }

    private TextView introBtn, muluBtn;
    private View sep1, sep2;

    /**
     * Any pos other than 0 selects page 1. For example, pos 1 hides sep1, shows sep2, moves the
     * pager to page 1, paints introBtn in main_color and greys muluBtn.
     */
    public void selectTab(int pos) {
        if (pos == 0) {
            sep1.setVisibility(View.VISIBLE);
            sep2.setVisibility(View.INVISIBLE);

            contentPager.setCurrentItem(0);
            introBtn.setTextColor(0xff555555);
            muluBtn.setTextColor(getResources().getColor(R.color.main_color));
        } else {
            sep1.setVisibility(View.INVISIBLE);
            sep2.setVisibility(View.VISIBLE);

            contentPager.setCurrentItem(1);
            introBtn.setTextColor(getResources().getColor(R.color.main_color));
            muluBtn.setTextColor(0xff555555);
        }
    }

    private boolean isFirst = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
        }
    }


    /**
     * FragmentStatePagerAdapter calls getItem only when a page needs a new fragment, so each call
     * builds a fresh list fragment.
     */
    private class mPagerAdapter extends FragmentStatePagerAdapter {
        public mPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Page 0 gets the "练习" label and every other index gets "测试", both for the same course
            // code.
            if (i == 0) {
                return new CourseListenLineListFragment(code, "练习");
            } else {
                return new CourseListenLineListFragment(code, "测试");
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "test";
        }
    }

    public String getStatType() {
        return "course_listen_detail_menu";
    }

    /**
     * String.valueOf yields "null" for a missing code instead of throwing.
     */
    public String getStatValue() {
        return String.valueOf(code);
    }

}
