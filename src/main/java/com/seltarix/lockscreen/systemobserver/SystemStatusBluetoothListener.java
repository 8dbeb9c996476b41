/*
 * Receives true only when the adapter reports STATE_ON, and false for every other state.
 */
package com.seltarix.lockscreen.systemobserver;

public interface SystemStatusBluetoothListener {
	
	public void onBluetoothChanged(boolean isBluetoothOn);
	
}
