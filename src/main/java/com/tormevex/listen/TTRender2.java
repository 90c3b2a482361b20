/*
 * Native ad renderer identical to TTRender except that it passes 1.43f as the final argument of
 * bindCircleImageCenterCrop.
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

public class TTRender2 extends TataNativeAdRenderer {
	public TTRender2(ViewBinder viewBinder) {
		super(viewBinder);
	}

	@Override
	public View createAdView(Context context, ViewGroup parent) {
		return super.createAdView(context, parent);
	}

	@Override
	public void renderAdView(View view, NativeResponse ad) {
		super.renderAdView(view, ad);
		// Runs after super.renderAdView so this binding wins; the 4dp radius is converted to
		// pixels for the view's own display.
		ImageView im = (ImageView) view.findViewById(R.id.mainimage);
		if(im !=null)
			ImageManager.bindCircleImageCenterCrop(im, ad.getMainImageUrl(), DensityUtil.dip2px(view.getContext(), 4), 1.43f);
	}
}
