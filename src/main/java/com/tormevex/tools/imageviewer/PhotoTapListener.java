/*
 * Ignores where the tap fell and finishes the fragment's host activity.
 */
package com.tormevex.tools.imageviewer;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * A single tap on the image closes the viewer.
 */
class PhotoTapListener implements PhotoAttacher.OnPhotoTapListener {
    final ImageDetailFragment fragment;

    @Override
    public void onPhotoTap(View view, float x, float y) {
        FragmentActivity activity = fragment.getActivity();
        // getActivity is null once the fragment is detached, so a late tap then does nothing.
        if (activity != null) {
            activity.finish();
        }
    }

    PhotoTapListener(ImageDetailFragment imageDetailFragment) {
        this.fragment = imageDetailFragment;
    }
}
