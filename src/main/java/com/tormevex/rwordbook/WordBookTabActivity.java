/*
 * Hosts two word-list pages in a ViewPager: WordBookByCharacterFragment at index 0 and
 * WordBookByDayFragment at index 1. A PagerSlidingTabStrip is bound to the pager, but the custom
 * localTab and webTab headers are the visible switches. Tapping a header sets the pager item, and
 * page-selected events call selectTab to restyle the headers. This keeps taps and swipes in step.
 */
package com.tormevex.rwordbook;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.tormevex.base.ETBackFragmentActivity;
import com.tormevex.base.view.PagerSlidingTabStrip;
import com.tormevex.rtranslate.R;

public class WordBookTabActivity extends ETBackFragmentActivity {

    ViewPager contentPager;
    private mPagerAdapter adapter;
    private PagerSlidingTabStrip tabs;
    private View selectedLine;
    private View selectedLine2;
    private View localTab;
    private View webTab;
    private TextView localBookText;
    private TextView webHeadText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rtranslate_wordbooktab_activity);
        initView();
        initTabsValue();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initView() {
        //频道选中的下标色初始化
        contentPager = (ViewPager) findViewById(R.id.socialpager);
        // FragmentStatePagerAdapter can destroy off-screen fragments. An offscreen limit of 1 with
        // only two pages keeps both pages alive.
        adapter = new mPagerAdapter(getSupportFragmentManager());
        contentPager.setAdapter(adapter);
        contentPager.setOffscreenPageLimit(1);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.socialtabs);
        tabs.setTextColorResource(R.color.black);
        tabs.setDividerColorResource(R.color.common_list_divider);
        tabs.setIndicatorColorResource(R.color.red);
        tabs.setSelectedTextColorResource(R.color.red);

        tabs.setViewPager(contentPager);
        // onPageSelected is the only callback used. It keeps the custom headers matched to swipes
        // as well as to header taps.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });

        selectedLine = findViewById(R.id.selectedLine);
        selectedLine2 = findViewById(R.id.selectedLine2);
        localBookText = (TextView) findViewById(R.id.localBookText);
        webHeadText = (TextView) findViewById(R.id.webHeadText);
        localTab = findViewById(R.id.localTab);
        webTab = findViewById(R.id.webTab);

        localTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contentPager.setCurrentItem(0);
            }
        });
        webTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contentPager.setCurrentItem(1);
            }
        });
        // Styles tab 0 explicitly instead of relying on a page-change callback for the initial
        // page.
        selectTab(0);
        contentPager.setCurrentItem(0);
    }

    /**
     * Only indices 0 and 1 change anything. The selected header gets dark text and the selected
     * background, and the other gets grey text and the white background. Both underline views are
     * hidden in either case.
     */
    public void selectTab(int index) {
        if (index == 1) {
            webHeadText.setTextColor(0xFF333333);
            localBookText.setTextColor(0xFF808080);
            webHeadText.setBackgroundResource(R.drawable.rtranslate_btn_tab_selected);
            localBookText.setBackgroundResource(R.drawable.rtranslate_btn_tab_selected_white);
            selectedLine.setVisibility(View.GONE);
            selectedLine2.setVisibility(View.GONE);
        } else if (index == 0) {
            localBookText.setTextColor(0xFF333333);
            webHeadText.setTextColor(0xFF808080);
            selectedLine.setVisibility(View.GONE);
            selectedLine2.setVisibility(View.GONE);
            webHeadText.setBackgroundResource(R.drawable.rtranslate_btn_tab_selected_white);
            localBookText.setBackgroundResource(R.drawable.rtranslate_btn_tab_selected);
        }
    }

    //设置下滑线的外观
    private void initTabsValue() {
        // Runs after initView, so these values replace the strip colors set there. The indicator
        // becomes white on a white background, and the text colors are overridden with literal
        // values. Heights convert dp to pixels, so 5 dp at a density of 2.0 gives 10 px.
        tabs.setIndicatorColor(Color.WHITE);
        tabs.setDividerColor(Color.TRANSPARENT);
        tabs.setBackgroundColor(Color.WHITE);
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        tabs.setSelectedTextColor(0xFF333333);
        tabs.setTextColor(0xFFA0A0A0);
    }

    /**
     * getItem returns null for any position other than 0 or 1, but getCount of 2 keeps the pager
     * from asking for others. Every page title is the same fixed string.
     */
    private class mPagerAdapter extends FragmentStatePagerAdapter {


        public mPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
                fragment = new WordBookByCharacterFragment();
            } else if (position == 1) {
                fragment = new WordBookByDayFragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "英语";
        }
    }
}
