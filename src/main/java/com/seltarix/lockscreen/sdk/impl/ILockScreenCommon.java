/*
 * Key-value store contract with setter and getter pairs for int, long, boolean and String. Each
 * call takes a Context, and each getter takes a default value for its key.
 */
package com.seltarix.lockscreen.sdk.impl;

import android.content.Context;

public interface ILockScreenCommon {


	void setInt(Context context, String key, int value);

	int getInt(Context context, String key, int defaultValue);


	void setLong(Context context, String key, long value);

	long getLong(Context context, String key, long defaultValue);


	void setBoolean(Context context, String key, boolean value);

	boolean getBoolean(Context context, String key, boolean defaultValue);


	String getString(Context context, String key, String defVal);

	void setString(Context context, String key, String value);
}
