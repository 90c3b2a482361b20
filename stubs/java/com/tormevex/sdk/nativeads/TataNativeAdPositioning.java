// Stand-in for the in-house native ad SDK (com.tormevex.sdk.nativeads, not available): no ads are
// served here. The fixed list positions where ads would go.
package com.tormevex.sdk.nativeads;

import java.util.ArrayList;
import java.util.List;

public class TataNativeAdPositioning {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class TataClientPositioning {
        private final List<Integer> fixedPositions;

        TataClientPositioning(List<Integer> fixedPositions) {
            this.fixedPositions = fixedPositions;
        }
    }

    public static class Builder {
        private final List<Integer> fixedPositions = new ArrayList<Integer>();

        public Builder addFixedPosition(int position) {
            fixedPositions.add(position);
            return this;
        }

        public TataClientPositioning build() {
            return new TataClientPositioning(new ArrayList<Integer>(fixedPositions));
        }
    }
}
