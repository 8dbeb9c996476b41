/*
 * Called on time-tick broadcasts, throttled to one per five seconds, with two strings.
 */
package com.seltarix.lockscreen.systemobserver;

public interface SystemStatusTimeListener {
	
	public void onTimeChanged(String hourStr, String dateStr);

}
