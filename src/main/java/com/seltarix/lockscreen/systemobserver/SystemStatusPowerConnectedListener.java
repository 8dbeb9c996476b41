/*
 * Called with a SystemStatus copy after the charge is re-read on plug or unplug.
 */
package com.seltarix.lockscreen.systemobserver;

public interface SystemStatusPowerConnectedListener {
	
	public void onPowerConnected(SystemStatus systemStatus);
	
	public void onPowerDisconnected(SystemStatus systemStatus);
	
}
