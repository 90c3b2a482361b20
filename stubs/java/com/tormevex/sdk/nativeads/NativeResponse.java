// Stand-in for the in-house native ad SDK (com.tormevex.sdk.nativeads, not available): no ads are
// served here. One ad as the renderers and event listeners read it.
package com.tormevex.sdk.nativeads;

public interface NativeResponse {
    String getCreativeId();

    String getTitle();

    String getText();

    String getMainImageUrl();
}
