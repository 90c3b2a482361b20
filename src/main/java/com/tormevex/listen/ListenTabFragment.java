/*
 * Builds a two-page pager of ListenCategoryFragment pages, driven by both a PagerSlidingTabStrip
 * and two header text buttons. Every page change goes through the strip's listener, which records
 * the current fragment and restyles the header buttons through selectTab. initView must run before
 * initTabsValue because it assigns tabs, and the later call overrides several colors set in
 * initView. The fragment registers with EventBus in initView and unregisters in onDestroyView, so
 * each created view holds one registration.
 */
package com.tormevex.listen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormevex.base.view.PagerSlidingTabStrip;

import java.util.HashMap;
import java.util.Map;

public class ListenTabFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listentab, container, false);

        initView(view);
        // Runs after initView so that tabs is non-null; its indicator, selected-text and text
        // colors replace the resource colors set in initView, because the last setter wins.
        initTabsValue();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Balances the register call made in initView on every onCreateView, so a recreated view
        // does not register twice.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private PagerSlidingTabStrip tabs;
    /**
     * Holds the adapter whose cached fragments currentTab points into.
     */
    mPagerAdapter adapter;
    ViewPager contentPager;

    private void initView(View view) {
        contentPager = (ViewPager) view.findViewById(R.id.pager);
        adapter = new mPagerAdapter(getChildFragmentManager());

        contentPager.setAdapter(adapter);
        // With only two pages, a limit of 1 keeps both page fragments alive while either is shown.
        contentPager.setOffscreenPageLimit(1);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabs.setTextColorResource(R.color.black);
        tabs.setDividerColorResource(R.color.common_list_divider);
        tabs.setIndicatorColorResource(R.color.red);
        tabs.setSelectedTextColorResource(R.color.red);


        tabs.setViewPager(contentPager);
        // The listener is set on the strip rather than the pager, so page selections reach the
        // strip's own indicator updates as well.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {

                // getItem returns the cached instance here, so currentTab is the same fragment the
                // pager shows rather than a new one.
                currentTab = adapter.getItem(arg0);
                selectTab(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        de.greenrobot.event.EventBus.getDefault().register(this);
        // Starts currentTab at page 0 even though the pager is moved to page 1 below.
        currentTab = adapter.getItem(0);


        lastestTabText = (TextView) view.findViewById(R.id.lastestTabText);
        allTabText = (TextView) view.findViewById(R.id.allTabText);
        lastestTabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contentPager.setCurrentItem(0);
            }
        });


        allTabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contentPager.setCurrentItem(1);
            }
        });

        view.findViewById(R.id.indexRightBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListenForwardHelper.toListenQuery(getActivity());
            }
        });
        // Opens on the second page; the header buttons only change style when selectTab runs from
        // the page-change listener.
        contentPager.setCurrentItem(1);
    }

    Fragment currentTab;

    /**
     * Index 0 styles the left button as selected; any other index styles the right one, so both
     * buttons always show opposite states.
     */
    public void selectTab(int i) {
        if (i == 0) {
            lastestTabText.setTextColor(0xff808080);
            lastestTabText.setBackgroundResource(R.drawable.listen_btn_head_left_select);
            allTabText.setTextColor(0xff333333);
            allTabText.setBackgroundResource(R.drawable.listen_btn_head_right_disselect);
        } else {
            lastestTabText.setTextColor(0xff333333);
            lastestTabText.setBackgroundResource(R.drawable.listen_btn_head_left_disselect);
            allTabText.setTextColor(0xff808080);
            allTabText.setBackgroundResource(R.drawable.listen_btn_head_right_select);
        }
    }

    /**
     * EventBus delivers String events posted after registration here on the main thread; the body
     * is empty, so they change nothing.
     */
    public void onEventMainThread(String dataSetChange) {

    }

    private TextView lastestTabText;
    private TextView allTabText;


    private void initTabsValue() {
        tabs.setIndicatorColor(0XFFFFffff);
        tabs.setDividerColor(0);
        tabs.setBackgroundColor(0XFFFFffff);
        // Converts dp to pixels for the current screen and truncates; at density 2.0, 1dp gives 2
        // px here and 5dp gives 10 px below.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        tabs.setSelectedTextColor(0xff333333);
        tabs.setTextColor(0xffA0A0A0);
    }

    class mPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps each position to one fragment instance, so repeated getItem calls for the same
         * position return the same object.
         */
        Map<Integer, Fragment> cacheFragment = new HashMap<>();

        public mPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // A missing entry creates a fragment and stores it; both switch branches create the
            // same fragment type.
            Fragment fragment = cacheFragment.get(position);
            if (fragment == null) {
                switch (position) {
                    case 0:
                        fragment = new ListenCategoryFragment();
                        break;
                    default:
                        fragment = new ListenCategoryFragment();
                        break;
                }
                cacheFragment.put(position, fragment);
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two header buttons that select items 0 and 1.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page title is the same string, so the strip's own tabs are not told apart by
            // their text.
            return "test";
        }
    }
}
