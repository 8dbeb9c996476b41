// Stand-in for the Facebook SDK's FacebookSdk (not served on Maven Central).
package com.facebook;

import android.content.Context;

import java.util.EnumSet;

/**
 * Keeps the debug switch and logging behaviours; AppEventsLogger reads them.
 */
public final class FacebookSdk {
    private static volatile boolean sDebugEnabled;
    private static final EnumSet<LoggingBehavior> sLoggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

    private FacebookSdk() {
    }

    /**
     * Nothing to set up: the stand-in reaches no server.
     */
    public static void sdkInitialize(Context context) {
    }

    public static void setIsDebugEnabled(boolean enabled) {
        sDebugEnabled = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        synchronized (sLoggingBehaviors) {
            sLoggingBehaviors.add(behavior);
        }
    }

    /**
     * A behaviour logs only while debug is on, as in the real SDK.
     */
    public static boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        synchronized (sLoggingBehaviors) {
            return sDebugEnabled && sLoggingBehaviors.contains(behavior);
        }
    }
}
