/*
 * Fragment showing one image from a URL. newInstance puts the URL in the argument bundle and
 * onCreate reads it back. onCreateView builds the image view, a PhotoAttacher with a tap listener,
 * and the progress bar. onActivityCreated then starts the load with an ImageDetailLoadingListener,
 * which uses the package-visible loadingBar and photoAttacher fields, so those must exist before
 * loading starts.
 */
package com.tormevex.tools.imageviewer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageDetailFragment extends Fragment {
    private String imageUrl;

    private ImageView imageView;
    ProgressBar loadingBar;

    PhotoAttacher photoAttacher;

    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        // Keeping the URL in the arguments rather than a field lets a fragment re-created by the
        // system get the same URL back.
        args.putString("url", imageUrl);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the URL is null.
        imageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.imageviewer_detail, container, false);

        imageView = (ImageView) v.findViewById(R.id.image);

        photoAttacher = new PhotoAttacher(imageView);

        photoAttacher.setOnPhotoTapListener(new PhotoTapListener(this));
        loadingBar = (ProgressBar) v.findViewById(R.id.loading);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The load starts here, after onCreateView, so imageView, loadingBar and photoAttacher are
        // already set when the listener's callbacks use them.
        ImageLoader.getInstance().displayImage(imageUrl, imageView, new ImageDetailLoadingListener(this));
    }

}
