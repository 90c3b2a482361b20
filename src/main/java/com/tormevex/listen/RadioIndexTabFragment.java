/*
 * Shows two pages in a ViewPager, driven both by a sliding tab strip and by two custom header
 * tabs, with the header highlight kept in step by selectTab. onCreateView calls initView and then
 * initTabsValue, and that order matters. initView creates the pager, the adapter and the strip,
 * wires the listeners and paints the first page. initTabsValue then overrides some of the strip
 * colours initView set, and it needs tabs to be assigned already. The inner adapter builds the
 * page fragments; page selections reported through the strip recolour the header.
 */
package com.tormevex.listen;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormevex.base.view.PagerSlidingTabStrip;
import com.tormevex.etool.core.EtoolCore;

public class RadioIndexTabFragment extends Fragment {

    ViewPager contentPager;
    mPagerAdapter adapter;
    private PagerSlidingTabStrip tabs;
    Fragment currentTab;
    private View selectedLine;
    private View selectedLine2;
    private View localTab;
    private TextView localBookText;
    private View webTab;
    private TextView webHeadText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listen_tradio_radio_index_tab, container, false);
        initView(view);
        initTabsValue();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initView(View view) {
        contentPager = (ViewPager) view.findViewById(R.id.radioindexpager);
        adapter = new mPagerAdapter(getChildFragmentManager());
        contentPager.setAdapter(adapter);
        // With only two pages, an off-screen limit of 1 keeps the page beside the visible one
        // alive, so both fragments stay attached while the user switches between them.
        contentPager.setOffscreenPageLimit(1);

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.radioindextabs);
        tabs.setTextColorResource(R.color.black);
        tabs.setDividerColorResource(R.color.common_list_divider);
        tabs.setIndicatorColorResource(R.color.red);
        tabs.setSelectedTextColorResource(R.color.red);
        tabs.setViewPager(contentPager);

        selectedLine = view.findViewById(R.id.selectedLine);
        selectedLine2 = view.findViewById(R.id.selectedLine2);

        // Swipes and page changes reported through the strip reach onPageSelected, which keeps the
        // custom header texts and underline views in step with the pager.
        tabs.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentTab = adapter.getItem(position);
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        currentTab = adapter.getItem(0);


        localBookText = (TextView) view.findViewById(R.id.localBookText);
        webHeadText = (TextView) view.findViewById(R.id.webHeadText);

        localTab = view.findViewById(R.id.localTab);
        webTab = view.findViewById(R.id.webTab);

        // These header tabs only move the pager to page 0 or 1 and do not call selectTab
        // themselves.
        localTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                contentPager.setCurrentItem(0);
            }
        });
        webTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                contentPager.setCurrentItem(1);
            }
        });

        view.findViewById(R.id.queryBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

        view.findViewById(R.id.translateBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

        // Selecting page 0 on a pager that is already on page 0 reports no page change, so
        // selectTab(0) is called directly to paint the first header state.
        contentPager.setCurrentItem(0);
        selectTab(0);

        EtoolCore.init();

    }

    /**
     * Position 0 colours the local text with main_color, turns the web text opaque grey and shows
     * only selectedLine. Every other position does the reverse. For example, position 1 leaves
     * localBookText grey and shows selectedLine2, with selectedLine set to GONE.
     */
    public void selectTab(int position) {
        if (position == 0) {
            localBookText.setTextColor(getResources().getColor(R.color.main_color));
            webHeadText.setTextColor(0xff808080);
            selectedLine.setVisibility(View.VISIBLE);
            selectedLine2.setVisibility(View.GONE);
        } else {
            localBookText.setTextColor(0xff808080);
            webHeadText.setTextColor(getResources().getColor(R.color.main_color));
            selectedLine.setVisibility(View.GONE);
            selectedLine2.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(String msg) {
    }

    /**
     * Runs after initView and overrides part of its styling: the indicator changes from red to
     * white, the selected text from red to main_color, and the normal text from black to light
     * grey, and the divider becomes fully transparent. Heights are converted from dp to pixels
     * with the display density and truncated by the int cast, so 5 dp at density 1.5 gives 7 px.
     */
    @SuppressLint("ResourceAsColor")
    private void initTabsValue() {
        tabs.setIndicatorColor(Color.WHITE);
        tabs.setDividerColor(0x00000000);
        tabs.setBackgroundColor(0xffffffff);
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                getResources().getDisplayMetrics()));
        tabs.setSelectedTextColor(getResources().getColor(R.color.main_color));
        tabs.setTextColor(0xffa0a0a0);
        Log.w("ttttttttttt", currentTab + "====init=======" + contentPager + "=");
    }

    class mPagerAdapter extends FragmentStatePagerAdapter {

        public mPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns a new fragment on every call. Position 0 gives RadioIndexFragment and any other
         * position gives RadioNewTopicFragment; getCount limits the pager to two pages.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0)
                return new RadioIndexFragment();
            return new RadioNewTopicFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0)
                return "test";
            return "test";
        }
    }
}
