/*
 * Decodes image files at a reduced size to bound memory.
 */
package com.tormevex.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * Bitmap helpers.
 */
public class ImageUtils {

    /**
     * Reads an image file, sampled down so it is not much larger than the screen. Returns null
     * when the file is missing or is not an image.
     */
    public static Bitmap readBitMapByFile(Context context, String path) {
        if (path == null) {
            return null;
        }
        // The first pass reads only the size without allocating pixels; a missing file or a
        // non-image leaves the sizes non-positive.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int maxWidth = Math.max(dm.widthPixels, 1);
        int maxHeight = Math.max(dm.heightPixels, 1);
        int sample = 1;
        // The sample doubles while halving once more would still leave either side at or above the
        // screen's. Example: 4000x3000 on a 1080x1920 screen gives 2000 >= 1080, so sample becomes
        // 2. Then 1000 and 750 are both below, so the bitmap is about 2000x1500.
        while (bounds.outWidth / (sample * 2) >= maxWidth || bounds.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        // RGB_565 takes two bytes a pixel instead of four and drops alpha.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            return BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
