/*
 * A static entry point to ImagePagerActivity.
 */
package com.tormevex.tools.imageviewer;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Opens the full-screen image viewer.
 */
public class ImageViewerHelper {

    /**
     * Shows one image, zoomable, over the whole screen.
     */
    public static void open(Activity activity, String url) {
        // The viewer takes a list of urls and a start index, so a single image travels as a
        // one-item list at index 0.
        ArrayList<String> urls = new ArrayList<String>();
        urls.add(url);
        Intent intent = new Intent(activity, ImagePagerActivity.class);
        intent.putStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, urls);
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, 0);
        activity.startActivity(intent);
    }
}
