/*
 * No-op implementation of ILockScreenCommon. Its setters store nothing, and its getters ignore
 * both key and default and return 0, false or null.
 */
package com.seltarix.lockscreen.sdk.impl;

import android.content.Context;

public class ILockScreenCommonInstance implements ILockScreenCommon {

	@Override
	public void setInt(Context context, String key, int value) {

	}

	@Override
	public int getInt(Context context, String key, int defaultValue) {
		// Returns 0 whatever defaultValue is, so a caller passing a default of 5 still gets 0.
		return 0;
	}

	@Override
	public void setLong(Context context, String key, long value) {

	}

	@Override
	public long getLong(Context context, String key, long defaultValue) {
		return 0;
	}

	@Override
	public void setBoolean(Context context, String key, boolean value) {

	}

	@Override
	public boolean getBoolean(Context context, String key, boolean defaultValue) {
		// Returns false even when the caller passes true as defaultValue.
		return false;
	}

	@Override
	public String getString(Context context, String key, String defVal) {
		// Returns null regardless of defVal, so callers of this instance receive null strings.
		return null;
	}

	@Override
	public void setString(Context context, String key, String value) {

	}
}
