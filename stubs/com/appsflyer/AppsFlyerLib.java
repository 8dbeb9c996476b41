// Stand-in for AppsFlyer's AppsFlyerLib (not served on Maven Central).
package com.appsflyer;

import android.app.Application;
import android.util.Log;

/**
 * Logs the start instead of reporting it.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public void startTracking(Application application, String devKey) {
        Log.d("AppsFlyerLib", "tracking started for " + application.getPackageName() + " with key " + devKey);
    }
}
