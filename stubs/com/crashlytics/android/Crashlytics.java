// Stand-in for Crashlytics' Crashlytics kit (not served on Maven Central).
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * Crash breadcrumbs go to android.util.Log.
 */
public class Crashlytics extends Kit {

    public static void log(String msg) {
        Log.d("Crashlytics", msg);
    }
}
