/*
 * Placeholder SwitchConfig whose every method returns false or null. With it the lock screen
 * reports itself off, and no cloud keys, user keys or default lock-screen types are available.
 */
package com.seltarix.lockscreen.sdk.impl;

import com.seltarix.lockscreen.LockScreenTypeEnum;

public class SwitchConfigInstance implements SwitchConfig {
	@Override
	public boolean isLockScreenOpen() {
		return false;
	}

	@Override
	public String lockScreenTypeByCloudDataKeyWhileCharging() {
		return null;
	}

	@Override
	public String lockScreenTypeByCloudDataKeyWhileNotCharging() {
		return null;
	}

	@Override
	public LockScreenTypeEnum defaultLockScreenTypeWhileCharging() {
		// Null rather than a LockScreenTypeEnum constant, so anything that reads the default type
		// from this instance receives null.
		return null;
	}

	@Override
	public LockScreenTypeEnum defaultLockScreenTypeWhileNotCharging() {
		return null;
	}

	@Override
	public String smartBoostByCloudDataKey() {
		return null;
	}

	@Override
	public String smartBoostByUserKey() {
		return null;
	}

	@Override
	public boolean defaultSmartBoostValue() {
		return false;
	}

	@Override
	public String smartLockByCloudDataKey() {
		return null;
	}

	@Override
	public String smartLockByUserKey() {
		return null;
	}

	@Override
	public boolean defaultSmartLockValue() {
		return false;
	}
}
