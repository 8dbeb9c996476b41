/*
 * Extra contract that a switch config can also implement; the float-view service checks for it
 * with instanceof.
 */
package com.seltarix.lockscreen.sdk.impl;

public interface SwitchConfigForFingerPrint {
	boolean isFingerPrintOpen();
}
