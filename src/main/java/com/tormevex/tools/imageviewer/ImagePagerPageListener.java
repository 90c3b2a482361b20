/*
 * Keeps the pager activity's position indicator in step with the selected page, using the
 * activity's package-visible pager and text view.
 */
package com.tormevex.tools.imageviewer;

import android.support.v4.view.ViewPager;

class ImagePagerPageListener implements ViewPager.OnPageChangeListener {
    final ImagePagerActivity activity;

    public void onPageScrollStateChanged(int arg0) {
    }

    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    public void onPageSelected(int arg0) {
        // arg0 is the zero-based page index, hence the +1; selecting index 2 of 5 pages formats 3
        // and 5 into viewpager_indicator.
        CharSequence text = activity.getString(R.string.viewpager_indicator, arg0 + 1, activity.viewPager.getAdapter().getCount());
        activity.indicatorView.setText(text);
    }

    ImagePagerPageListener(ImagePagerActivity imagePagerActivity) {
        this.activity = imagePagerActivity;
    }
}
