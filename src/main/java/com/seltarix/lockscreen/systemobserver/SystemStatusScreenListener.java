/*
 * Called when the screen flag turns on or off; carries no data.
 */
package com.seltarix.lockscreen.systemobserver;

public interface SystemStatusScreenListener {
	
	public void onScreenOn();
	
	public void onScreenOff();
	
}
