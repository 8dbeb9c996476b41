/*
 * Empty marker type: the observer stores only these and checks each one for specific listener
 * interfaces.
 */
package com.seltarix.lockscreen.systemobserver;

public interface SystemStatusChangeListener {
	
}
