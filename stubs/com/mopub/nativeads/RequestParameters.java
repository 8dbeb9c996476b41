// Stand-in for MoPub's RequestParameters (not served on Maven Central).
package com.mopub.nativeads;

import java.util.EnumSet;

/**
 * Which assets a native ad request asks for.
 */
public class RequestParameters {

    public enum NativeAdAsset {
        TITLE, TEXT, ICON_IMAGE, MAIN_IMAGE, CALL_TO_ACTION_TEXT, STAR_RATING
    }

    private final EnumSet<NativeAdAsset> mDesiredAssets;

    private RequestParameters(EnumSet<NativeAdAsset> desiredAssets) {
        mDesiredAssets = desiredAssets;
    }

    /**
     * All assets when none were named.
     */
    EnumSet<NativeAdAsset> getDesiredAssets() {
        return mDesiredAssets != null ? EnumSet.copyOf(mDesiredAssets) : EnumSet.allOf(NativeAdAsset.class);
    }

    public static final class Builder {
        private EnumSet<NativeAdAsset> mDesiredAssets;

        public Builder desiredAssets(EnumSet<NativeAdAsset> desiredAssets) {
            mDesiredAssets = EnumSet.copyOf(desiredAssets);
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(mDesiredAssets);
        }
    }
}
