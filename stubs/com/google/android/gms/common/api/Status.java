// Stand-in for Google Play services' Status (not served on Maven Central).
package com.google.android.gms.common.api;

/**
 * Result code of a Play services call; 0 is success.
 */
public final class Status {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int CANCELED = 16;

    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public boolean isSuccess() {
        return mStatusCode == SUCCESS;
    }
}
