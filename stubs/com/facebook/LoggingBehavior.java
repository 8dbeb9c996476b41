// Stand-in for the Facebook SDK's LoggingBehavior (not served on Maven Central).
package com.facebook;

/**
 * Kinds of SDK logging that can be switched on.
 */
public enum LoggingBehavior {
    APP_EVENTS
}
