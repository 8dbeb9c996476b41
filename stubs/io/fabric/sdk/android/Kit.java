// Stand-in for Fabric's Kit (not served on Maven Central).
package io.fabric.sdk.android;

/**
 * One Fabric module, registered through Fabric.with.
 */
public abstract class Kit {
}
