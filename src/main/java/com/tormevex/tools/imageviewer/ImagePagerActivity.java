/*
 * Swipeable image viewer. It takes a list of URLs and a start index from intent extras. The inner
 * adapter builds one ImageDetailFragment per URL. ImagePagerPageListener keeps the "current/total"
 * indicator text in step with the pager. The current page is saved on state save and restored in
 * onCreate.
 */
package com.tormevex.tools.imageviewer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.widget.TextView;

import com.tormevex.base.ETBackFragmentActivity;

import java.util.ArrayList;

public class ImagePagerActivity extends ETBackFragmentActivity {
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";

    private static final String STATE_POSITION_KEY = "STATE_POSITION";

    HackyViewPager viewPager;
    TextView indicatorView;

    private int currentIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageviewer_viewpager);

        currentIndex = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        final ArrayList<String> imageUrls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);

        viewPager = ((HackyViewPager) findViewById(R.id.pager));
        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls);
        viewPager.setAdapter(adapter);

        indicatorView = (TextView) findViewById(R.id.indicator);

        // The indicator first reads page 1; when the pager moves to a non-zero start page,
        // onPageSelected rewrites it.
        CharSequence text = getString(R.string.viewpager_indicator, 1, viewPager.getAdapter().getCount());
        indicatorView.setText(text);

        viewPager.setOnPageChangeListener(new ImagePagerPageListener(this));

        // A saved position takes precedence over the intent's index, so a re-created activity
        // returns to the page the user was on.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt(STATE_POSITION_KEY);
        }

        // Example: 3 URLs with start index 2 opens the third image and the indicator becomes 3 of
        // 3.
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_POSITION_KEY, viewPager.getCurrentItem());
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * FragmentStatePagerAdapter can drop fragments for pages out of view and re-create them
     * through getItem when needed.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<String> imageUrls;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<String> imageUrls) {
            super(fm);
            this.imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            // A missing URL list gives an empty pager rather than a null-pointer failure.
            return imageUrls == null ? 0 : imageUrls.size();
        }

        @Override
        public Fragment getItem(int position) {
            String url = imageUrls.get(position);
            return ImageDetailFragment.newInstance(url);
        }

    }
}
