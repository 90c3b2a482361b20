/*
 * Native ad renderer that keeps the base renderer's output and then rebinds the main image as a
 * centre-cropped circle image.
 */
package com.tormevex.listen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ImageManager;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataNativeAdRenderer;
import com.tormevex.sdk.nativeads.ViewBinder;

public class QueryAdRender extends TataNativeAdRenderer {
    public QueryAdRender(ViewBinder viewBinder) {
        super(viewBinder);
    }

    @Override
    public View createAdView(Context context, ViewGroup viewGroup) {
        return super.createAdView(context, viewGroup);
    }

    @Override
    public void renderAdView(View view, NativeResponse ad) {
        super.renderAdView(view, ad);
        //主图
        ImageView img = (ImageView)view.findViewById(R.id.mainimage);
        // Ad layouts without a mainimage view keep the base rendering; the 4 dp value is converted
        // to pixels for the screen density.
        if (img != null) {
            ImageManager.bindCircleImageCenterCrop(img, ad.getMainImageUrl(), DensityUtil.dip2px(view.getContext(), 4.0f), 1.33f);
        }
    }
}
