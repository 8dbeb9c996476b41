// Stand-in for Google Play services' Api (not served on Maven Central).
package com.google.android.gms.common.api;

/**
 * Names one API a GoogleApiClient can be built with; O is the type of its options.
 */
public final class Api<O> {
}
