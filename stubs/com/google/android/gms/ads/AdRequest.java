// Stand-in for Google Mobile Ads' AdRequest (not served on Maven Central).
package com.google.android.gms.ads;

/**
 * A plain request; the app sets no targeting on it.
 */
public final class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
