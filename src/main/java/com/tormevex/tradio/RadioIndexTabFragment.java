/*
 * Hosts a two-page ViewPager, both pages a RadioMallFragment, with two tab headers: a
 * PagerSlidingTabStrip bound to the pager and two custom views, localTab and webTab, that jump to
 * page 0 or page 1. The page-change listener set on the strip calls selectTab, which recolors the
 * two labels and switches which underline shows, so the custom header follows swipes as well as
 * taps. initView must run before initTabsValue, which styles the strip that initView created and
 * overrides some colors set there.
 */
package com.tormevex.tradio;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormevex.base.view.PagerSlidingTabStrip;
import com.tormevex.etool.core.EtoolCore;

public class RadioIndexTabFragment extends Fragment {

    mPagerAdapter adapter;

    ViewPager contentPager;

    Fragment currentTab;

    private PagerSlidingTabStrip tabs;

    private TextView localBookText;

    private TextView webHeadText;

    private View localTab;

    private View webTab;

    private View selectedLine;

    private View selectedLine2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tradio_radio_index_tab, container, false);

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

    private void initView(View root) {

        contentPager = (ViewPager) root.findViewById(R.id.radioindexpager);
        adapter = new mPagerAdapter(getChildFragmentManager());
        contentPager.setAdapter(adapter);
        // With only two pages, a limit of 1 keeps the page next to the visible one, so both
        // fragments stay alive.
        contentPager.setOffscreenPageLimit(1);

        tabs = (PagerSlidingTabStrip) root.findViewById(R.id.radioindextabs);

        tabs.setTextColorResource(R.color.black);
        tabs.setDividerColorResource(R.color.common_list_divider);
        tabs.setIndicatorColorResource(R.color.red);
        tabs.setSelectedTextColorResource(R.color.red);

        // Bound after setAdapter, so the strip is attached to a pager that already has
        // mPagerAdapter.
        tabs.setViewPager(contentPager);

        selectedLine = root.findViewById(R.id.selectedLine);
        selectedLine2 = root.findViewById(R.id.selectedLine2);

        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The listener keeps currentTab and the custom header in step with the page being
                // shown.
                currentTab = adapter.getItem(position);
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        currentTab = adapter.getItem(0);

        localBookText = (TextView) root.findViewById(R.id.localBookText);
        webHeadText = (TextView) root.findViewById(R.id.webHeadText);

        localTab = root.findViewById(R.id.localTab);
        webTab = root.findViewById(R.id.webTab);

        // The two custom tabs only change the pager page; the header is then updated through the
        // page-change listener.
        localTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                contentPager.setCurrentItem(0);
            }
        });

        webTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                contentPager.setCurrentItem(1);
            }
        });

        root.findViewById(R.id.queryBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        root.findViewById(R.id.translateBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // Runs after both labels and both underlines are looked up, since selectTab uses them, and
        // marks page 0 as selected from the start.
        contentPager.setCurrentItem(0);
        selectTab(0);
        EtoolCore.init();
    }

    public void selectTab(int id) {
        if (id == 0) {
            // Page 0 gets the main color and the first underline; any other id, not only 1,
            // selects the second label and the second line.
            localBookText.setTextColor(getResources().getColor(R.color.main_color));
            // 0xFF808080 is an opaque gray used for the label that is not selected.
            webHeadText.setTextColor(0xFF808080);
            selectedLine.setVisibility(View.VISIBLE);
            selectedLine2.setVisibility(View.GONE);

        } else {
            localBookText.setTextColor(0xFF808080);
            webHeadText.setTextColor(getResources().getColor(R.color.main_color));
            selectedLine.setVisibility(View.GONE);
            selectedLine2.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(String id) {
    }

    @SuppressLint("ResourceAsColor")
    private void initTabsValue() {
        // These run after initView, so they replace its red indicator, red selected text and black
        // text colors.
        tabs.setIndicatorColor(Color.WHITE);
        // An alpha of 0 makes the dividers fully transparent.
        tabs.setDividerColor(0x00000000);
        tabs.setBackgroundColor(Color.WHITE);

        // Converts dp to pixels for the current screen: at density 2.0 the 1 dp underline becomes
        // 2 px and the 5 dp indicator 10 px, with the int cast dropping any fraction.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
                        .getDisplayMetrics()));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
                        .getDisplayMetrics()));
        tabs.setSelectedTextColor(getResources().getColor(R.color.main_color));
        tabs.setTextColor(0XFFA0A0A0);

        Log.w("ttttttttttt", currentTab + "====init=======" + contentPager + "=");
    }

    /**
     * FragmentStatePagerAdapter may destroy pages and build them again later, so getItem creates a
     * new fragment on each call; getCount is fixed at 2 and every tab title is the same fixed
     * text.
     */
    class mPagerAdapter extends FragmentStatePagerAdapter {

        public mPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Both positions return the same fragment type.
            return (position == 0 ? new RadioMallFragment() : new RadioMallFragment());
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
}
