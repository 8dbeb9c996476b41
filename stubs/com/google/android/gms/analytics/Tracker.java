// Stand-in for Google Analytics' Tracker (not served on Maven Central).
package com.google.android.gms.analytics;

/**
 * The app only holds a field of this type and sends nothing through it.
 */
public class Tracker {
}
