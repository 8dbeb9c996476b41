/*
 * Called with no data on each phone state broadcast.
 */
package com.seltarix.lockscreen.systemobserver;

public interface SystemStatusPhoneStateListener {
	
	public void onPhoneStateChanged();
	
}
