// Stand-in for the Facebook SDK's AppEventsLogger (not served on Maven Central).
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

/**
 * Sends nothing; events are logged when the APP_EVENTS logging behaviour is on.
 */
public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private final String mPackageName;

    private AppEventsLogger(Context context) {
        mPackageName = context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public static void activateApp(Context context) {
        log("activateApp " + context.getPackageName());
    }

    public void logEvent(String eventName, Bundle parameters) {
        log(mPackageName + " " + eventName + " " + parameters);
    }

    private static void log(String message) {
        if (FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.APP_EVENTS)) {
            Log.d(TAG, message);
        }
    }
}
