/*
 * Callback that receives the current SystemStatus when the Wi-Fi state changes.
 */
package com.seltarix.lockscreen.systemobserver;

public interface SystemStatusWifiListener {

	public void onWifiChanged(SystemStatus systemStatus);
}
