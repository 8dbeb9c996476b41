/*
 * Called with a SystemStatus copy whenever the observer stores a new phone signal level.
 */
package com.seltarix.lockscreen.systemobserver;

public interface SystemStatusPhoneSignalListener {

	// 22版本及以下，数值为0 && 4，其中0为无信号，4为有信号
	// 之后版本为SignalStrength.getLevel()的值.
	public void onPhoneSignalChanged(SystemStatus systemStatus);
	
}
