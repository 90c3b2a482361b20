/*
 * Native ad renderer that leaves view creation and standard binding to TataNativeAdRenderer. It
 * then rebinds the main image through ImageManager.bindCircleImageCenterCrop with a 4dp radius and
 * 1.25f as the final argument.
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

public class TTRender extends TataNativeAdRenderer {
	public TTRender(ViewBinder viewBinder) {
		super(viewBinder);
	}

	@Override
	public View createAdView(Context context, ViewGroup parent) {
		return super.createAdView(context, parent);
	}

	@Override
	public void renderAdView(View view, NativeResponse ad) {
		super.renderAdView(view, ad);
		// Runs after super.renderAdView so this binding is the last applied; a layout without
		// R.id.mainimage is left exactly as super rendered it.
		ImageView im = (ImageView) view.findViewById(R.id.mainimage);
		if(im !=null)
			ImageManager.bindCircleImageCenterCrop(im, ad.getMainImageUrl(), DensityUtil.dip2px(view.getContext(), 4), 1.25f);
	}
}
