/*
 * Lock-screen configuration contract made of a master on/off switch and, for each charging state,
 * a cloud-data key name and a default LockScreenTypeEnum. It also gives a cloud key, a user key
 * and a default value for each of smart boost and smart lock.
 */
package com.seltarix.lockscreen.sdk.impl;

import com.seltarix.lockscreen.LockScreenTypeEnum;

public interface SwitchConfig {

	boolean isLockScreenOpen();

	String lockScreenTypeByCloudDataKeyWhileCharging();

	String lockScreenTypeByCloudDataKeyWhileNotCharging();

	LockScreenTypeEnum defaultLockScreenTypeWhileCharging();

	LockScreenTypeEnum defaultLockScreenTypeWhileNotCharging();


	String smartBoostByCloudDataKey();

	String smartBoostByUserKey();

	boolean defaultSmartBoostValue();


	String smartLockByCloudDataKey();

	String smartLockByUserKey();

	boolean defaultSmartLockValue();
}
