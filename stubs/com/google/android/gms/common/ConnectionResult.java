// Stand-in for Google Play services' ConnectionResult (not served on Maven Central).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Outcome of connecting to Play services. The stand-in never carries a resolution.
 */
public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int mStatusCode;

    public ConnectionResult(int statusCode) {
        mStatusCode = statusCode;
    }

    public boolean isSuccess() {
        return mStatusCode == SUCCESS;
    }

    /**
     * Null on success.
     */
    public String getErrorMessage() {
        return isSuccess() ? null : "Google Play services error " + mStatusCode;
    }

    /**
     * There is never a resolution to start here.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }
}
