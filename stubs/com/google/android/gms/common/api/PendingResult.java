// Stand-in for Google Play services' PendingResult (not served on Maven Central).
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

/**
 * The stand-in's calls finish at once, so the result is already there when this is handed out.
 */
public class PendingResult<R> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public R await(long time, TimeUnit unit) {
        return mResult;
    }
}
