/*
 * Builds the home screen from three parts: six fragments held in pages, a ViewPager that shows
 * them through a FragmentPagerAdapter, and a row of equal-width TextView tabs that switch pages. A
 * swipe and a tab tap both end in onPageSelected, which recolours the tabs through markTab; a tap
 * on the tab already shown calls toTop on that page instead. The pages array is shared by the
 * adapter and the tab listeners, and the adapter writes back the fragment it actually attaches.
 */
package com.calmetra.tingli;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevex.listen.ListenFragment;
import com.tormevex.rtranslate.TranslateFragment;

/**
 * The launcher: a pager whose pages are the top-level tabs, with a row of tab titles under it.
 * Tapping the tab that is already shown scrolls its page to the top where the page can.
 */
public class HomeActivity extends FragmentActivity {
	/**
	 * These are the tab labels in page order. Their count sizes both pages and the tab row, so
	 * each new title needs a matching fragment in onCreate.
	 */
	static final String[] TITLES = { "课程", "听力", "电台", "广播", "翻译", "我的" };

	ViewPager pager;
	LinearLayout tabs;
	final Fragment[] pages = new Fragment[TITLES.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		pages[0] = new ListenCourseFragment();
		pages[1] = new ListenFragment();
		pages[2] = new com.tormevex.listen.RadioIndexTabFragment();
		pages[3] = new com.tormevex.tradio.RadioIndexTabFragment();
		pages[4] = new TranslateFragment();
		pages[5] = new SettingsFragment();
		pager = (ViewPager) findViewById(R.id.home_pager);
		tabs = (LinearLayout) findViewById(R.id.home_tabs);
		pager.setOffscreenPageLimit(1);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// After a restore, the FragmentManager can return an existing fragment instead of
				// the one getItem made. Storing it keeps pages pointing at the attached instance
				// that toTop acts on.
				Fragment page = (Fragment) super.instantiateItem(container, position);
				pages[position] = page;
				return page;
			}

			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return TITLES[position];
			}
		});
		for (int i = 0; i < TITLES.length; i++) {
			final int index = i;
			TextView tab = new TextView(this);
			tab.setText(TITLES[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 24, 0, 24);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the selected tab cannot change the page, so it becomes a
					// scroll-to-top request for that page.
					if (pager.getCurrentItem() == index) {
						toTop(pages[index]);
					} else {
						pager.setCurrentItem(index);
					}
				}
			});
			// A width of 0 with weight 1 splits the row equally among the six tabs.
			tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markTab(position);
			}
		});
		// setAdapter does not fire onPageSelected for the first page, so tab 0 is coloured here.
		markTab(0);
	}

	/**
	 * Only ListenCourseFragment can go to the top; a tap on any other current tab does nothing.
	 */
	void toTop(Fragment page) {
		if (page instanceof ListenCourseFragment) {
			((ListenCourseFragment) page).toTop();
		}
	}

	/**
	 * Colours the selected tab with main_color and the rest dark grey. The cast assumes tabs holds
	 * only the TextViews added in onCreate.
	 */
	void markTab(int selected) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			((TextView) tabs.getChildAt(i)).setTextColor(i == selected ? getResources().getColor(R.color.main_color) : Color.DKGRAY);
		}
	}
}
