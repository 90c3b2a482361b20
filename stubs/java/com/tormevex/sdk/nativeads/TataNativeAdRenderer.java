// Stand-in for the in-house native ad SDK (com.tormevex.sdk.nativeads, not available): no ads are
// served here. Builds an ad row from the ViewBinder's layout and fills its title and text.
package com.tormevex.sdk.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TataNativeAdRenderer {
    private final ViewBinder viewBinder;

    public TataNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }

    public void renderAdView(View view, NativeResponse ad) {
        View title = view.findViewById(viewBinder.titleId);
        if (title instanceof TextView)
            ((TextView) title).setText(ad.getTitle());
        View text = view.findViewById(viewBinder.textId);
        if (text instanceof TextView)
            ((TextView) text).setText(ad.getText());
    }
}
