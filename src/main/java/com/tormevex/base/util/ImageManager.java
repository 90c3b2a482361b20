/*
 * Wraps Universal Image Loader so a view binds a network image in one call, and sets up the
 * singleton loader lazily. Each bind builds fresh options from baseOptions and may add a displayer
 * for rounded corners or for a centre crop plus rounding. It then hands the url and view to
 * displayImage, which loads and shows the image asynchronously. centerCrop and
 * CenterCropRoundedDisplayer hold the cropping used by bindCircleImageCenterCrop.
 */
package com.tormevex.base.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.tormevex.base.ETApplication;

/**
 * Loads network images into image views through Universal Image Loader, cached in memory and on
 * disk. The loader is set up on first use with a default configuration on the application.
 */
public class ImageManager {

    private static DisplayImageOptions.Builder baseOptions() {
        // Each call makes a new builder, so a displayer added for one bind never reaches another.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888);
    }

    private static ImageLoader getLoader() {
        ImageLoader loader = ImageLoader.getInstance();
        // The check is repeated under the class lock so only one thread calls init when several
        // binds start at once; later calls skip the lock.
        if (!loader.isInited()) {
            synchronized (ImageManager.class) {
                if (!loader.isInited()) {
                    loader.init(ImageLoaderConfiguration.createDefault(ETApplication.getInstance()));
                }
            }
        }
        return loader;
    }

    /**
     * Shows the image at url as it is. An empty url clears the view and drops a load still
     * pending for it, so a recycled row does not show the previous row's image.
     */
    public static void bindImage(ImageView imageView, String url) {
        if (imageView == null) {
            return;
        }
        getLoader().displayImage(url, imageView, baseOptions().build());
    }

    /**
     * Shows the image at url with its corners rounded by radius px; a radius of half the view
     * size or more gives a round image, 0 square corners.
     */
    public static void bindCircleImage(ImageView imageView, String url, int radius) {
        if (imageView == null) {
            return;
        }
        DisplayImageOptions.Builder options = baseOptions();
        // A radius of 0 or less adds no displayer, so the library's default displayer shows the
        // image unrounded.
        if (radius > 0) {
            options.displayer(new RoundedBitmapDisplayer(radius));
        }
        getLoader().displayImage(url, imageView, options.build());
    }

    /**
     * Like bindCircleImage, after cutting the middle of the image to the aspect ratio
     * width/height, so a thumbnail of any shape fills a frame of that ratio undistorted.
     */
    public static void bindCircleImageCenterCrop(ImageView imageView, String url, int radius, float ratio) {
        if (imageView == null) {
            return;
        }
        DisplayImageOptions options = baseOptions().displayer(new CenterCropRoundedDisplayer(radius, ratio)).build();
        getLoader().displayImage(url, imageView, options);
    }

    static Bitmap centerCrop(Bitmap bitmap, float ratio) {
        // A ratio of zero or less means no crop, because width / ratio would be infinite or
        // negative.
        if (ratio <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        // The crop first keeps the full width with the height the ratio asks for. If that is
        // taller than the image, it keeps the full height and narrows the width instead. Example:
        // 400x300 with ratio 1 gives 400 > 300, so the crop is 300x300.
        int cropHeight = Math.round(width / ratio);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = Math.round(height * ratio);
        }
        // The clamps keep the crop inside the bitmap and at least 1 px, which Bitmap.createBitmap
        // requires.
        cropWidth = Math.max(1, Math.min(cropWidth, width));
        cropHeight = Math.max(1, Math.min(cropHeight, height));
        // When the image already has the ratio, the original bitmap is returned rather than
        // copied.
        if (cropWidth == width && cropHeight == height) {
            return bitmap;
        }
        // The offsets centre the crop: in the 400x300 example x is (400 - 300) / 2 = 50 and y is
        // 0.
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    /**
     * A displayer that crops and then rounds in one step, with ratio and radius fixed for each
     * bind.
     */
    static class CenterCropRoundedDisplayer implements BitmapDisplayer {
        private final int radius;
        private final float ratio;

        CenterCropRoundedDisplayer(int radius, float ratio) {
            this.radius = radius;
            this.ratio = ratio;
        }

        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            Bitmap cropped = centerCrop(bitmap, ratio);
            // The last argument is a margin of 0, so the rounding follows the cropped image's
            // edges.
            imageAware.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(cropped, radius, 0));
        }
    }
}
