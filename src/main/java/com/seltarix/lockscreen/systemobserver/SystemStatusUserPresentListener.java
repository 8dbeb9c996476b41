/*
 * Called with no data when the user-present broadcast arrives.
 */
package com.seltarix.lockscreen.systemobserver;

public interface SystemStatusUserPresentListener {

	public void onUserPresent();

}
