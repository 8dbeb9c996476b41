// Stand-in for Crashlytics Answers' Answers kit (not served on Maven Central).
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/**
 * Logs each custom event with android.util.Log instead of sending it.
 */
public class Answers extends Kit {

    /**
     * The instance registered with Fabric.with; throws if Fabric was not set up.
     */
    public static Answers getInstance() {
        return Fabric.getKit(Answers.class);
    }

    public void logCustom(CustomEvent event) {
        Log.d("Answers", event.toString());
    }
}
