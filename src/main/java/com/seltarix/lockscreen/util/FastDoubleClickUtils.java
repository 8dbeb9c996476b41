/*
 * Debounces clicks using one timestamp that both methods share, with an 800 ms window.
 */
package com.seltarix.lockscreen.util;

public class FastDoubleClickUtils {
	private static long lastClickTime = 0L;
	/**
	 * A click accepted at t moves the timestamp to t. A click at t+500 returns true and leaves the
	 * timestamp alone. A click at t+900 returns false and becomes the new timestamp.
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (timeD > 0 && timeD < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * Returns true and records the time only when more than 800 ms have passed since the last
	 * recorded click. A gap of exactly 800 ms is rejected here.
	 */
	public static synchronized boolean isNormalClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime > 800) {
			lastClickTime = time;
			return true;
		}
		return false;
	}
}
