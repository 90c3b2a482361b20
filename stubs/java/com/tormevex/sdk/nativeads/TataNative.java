// Stand-in for the in-house native ad SDK (com.tormevex.sdk.nativeads, not available): no ads are
// served here. Holds the impression/click listener type.
package com.tormevex.sdk.nativeads;

import android.view.View;

public class TataNative {

    public interface TataNativeEventListener {
        void onNativeImpression(View view, NativeResponse response);

        void onNativeClick(View view, NativeResponse response);
    }
}
