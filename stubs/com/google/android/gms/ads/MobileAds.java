// Stand-in for Google Mobile Ads' MobileAds (not served on Maven Central).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Nothing to start here; the call is logged.
 */
public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        Log.d("MobileAds", "initialized with app id " + applicationCode);
    }
}
