/*
 * Package-wide constants for the broadcast permission and package name. bAppdebug evaluates to
 * false because 0 never equals 1.
 */
package com.seltarix.lockscreen;

public class LockScreenEnv {
	public static final String BROADCAST_RECEIVER_PERMISSION = "mac.clean.security.memory.booster.battery.PERMISSION";
	public static final String PKG_NAME = "mac.clean.security.memory.booster.battery";

	public static final boolean bAppdebug = 0b0 == 1;
}
