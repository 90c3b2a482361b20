/*
 * Renders native ads with the base renderer's view creation and field binding, then binds the main
 * image again as a centre-cropped circle image with a 4 dp value passed in pixels. Ad layouts
 * without a main image view keep the base binding unchanged.
 */
package com.calmetra.tingli;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ImageManager;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataNativeAdRenderer;
import com.tormevex.sdk.nativeads.ViewBinder;

public class TTRender extends TataNativeAdRenderer {

	public TTRender(ViewBinder adViewBinder) {
		super(adViewBinder);
	}

	@Override
	public View createAdView(Context context, ViewGroup parent) {

		return super.createAdView(context, parent);
	}

	@Override
	public void renderAdView(View view, NativeResponse nativeResponse) {
		super.renderAdView(view, nativeResponse);
		
		ImageView mainImage = (ImageView) view.findViewById(R.id.mainimage);
		
		if (mainImage != null) {
			// Converts 4 dp to pixels for the view's screen density before passing it on.
			int px = DensityUtil.dip2px(view.getContext(), 4.0f);
			ImageManager.bindCircleImageCenterCrop(mainImage,
					nativeResponse.getMainImageUrl(), px, 1.25f);
		}
	}

}
