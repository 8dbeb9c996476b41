// Stand-in for Google Mobile Ads' AdListener (not served on Maven Central).
package com.google.android.gms.ads;

/**
 * Callbacks of an ad view; each does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
