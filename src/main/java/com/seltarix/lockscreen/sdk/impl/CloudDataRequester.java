/*
 * Typed read-only lookup by key, where each getter also takes the value to fall back on.
 */
package com.seltarix.lockscreen.sdk.impl;

public interface CloudDataRequester {

	int getInt(String key, int defaultValue);

	String getString(String string, String defVal);

	boolean getBoolean(String key, boolean defaultValue);
}
