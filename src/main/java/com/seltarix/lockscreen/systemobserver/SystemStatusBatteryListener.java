/*
 * Called with a SystemStatus copy after a throttled battery broadcast.
 */
package com.seltarix.lockscreen.systemobserver;

public interface SystemStatusBatteryListener {
	
	public void onBatteryChanged(SystemStatus systemStatus);
	
}
