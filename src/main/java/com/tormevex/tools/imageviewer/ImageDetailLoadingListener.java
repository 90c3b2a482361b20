/*
 * Ties an image load to its ImageDetailFragment. It shows the fragment's progress bar when loading
 * starts and hides it when loading ends. On failure it maps the failure type to a toast message.
 * On success it updates the fragment's PhotoAttacher.
 */
package com.tormevex.tools.imageviewer;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tormevex.base.util.ToastUtils;

class ImageDetailLoadingListener extends SimpleImageLoadingListener {
    final ImageDetailFragment fragment;

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        fragment.loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        String message = null;
        // Each failure type listed gets its own user-facing message; the bar is hidden afterwards
        // whichever case applies.
        switch (failReason.getType()) {
            case IO_ERROR:
                message = "下载错误";
                break;
            case DECODING_ERROR:
                message = "图片无法显示";
                break;
            case NETWORK_DENIED:
                message = "网络有问题，无法下载";
                break;
            case OUT_OF_MEMORY:
                message = "图片太大无法显示";
                break;
            case UNKNOWN:
                message = "未知的错误";
                break;
        }
        ToastUtils.show(message);

        fragment.loadingBar.setVisibility(View.GONE);

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Hides the progress bar and calls the attacher's update after the loaded bitmap has been
        // delivered for the view, so the update works with the loaded image.
        fragment.loadingBar.setVisibility(View.GONE);
        fragment.photoAttacher.update();
    }

    ImageDetailLoadingListener(ImageDetailFragment imageDetailFragment) {
        this.fragment = imageDetailFragment;
    }
}
