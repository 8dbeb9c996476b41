/*
 * Configures the lock screen SDK's switches: whether the lock screen is enabled, which cloud-data
 * and user keys it looks up, and the default lock type and smart-feature values.
 */
package com.belrador.letterchat.lockscreen.impl;

import com.seltarix.lockscreen.LockScreenTypeEnum;
import com.seltarix.lockscreen.sdk.impl.SwitchConfig;
import com.belrador.letterchat.ad.ADManager;
import com.belrador.letterchat.ad.ADUnit;
import com.belrador.letterchat.ad.ADUnitEnum;
import com.belrador.letterchat.application.AppContext;

public class MySwitchConfig implements SwitchConfig {

    @Override
    public boolean isLockScreenOpen() {
        ADUnit adUnit = ADManager.getInstance().getAdUnit(ADUnitEnum.ADUnit_LockScreen);
        // True only when a lock screen ad unit exists, its show value is non-zero and the user's
        // charge setting is on. For example, show = 0 turns it off whatever the setting is.
        return adUnit != null && adUnit.config.show != 0
                && AppContext.getInstance().commonSetting.getChargeSetting();
    }

    @Override
    public String lockScreenTypeByCloudDataKeyWhileCharging() {
        return "lockScreenTypeByCloudDataKeyWhileCharging";
    }

    @Override
    public String lockScreenTypeByCloudDataKeyWhileNotCharging() {
        return  "lockScreenTypeByCloudDataKeyWhileNotCharging";
    }

    @Override
    public LockScreenTypeEnum defaultLockScreenTypeWhileCharging() {
        return LockScreenTypeEnum.FLOAT_VIEW;
    }

    @Override
    public LockScreenTypeEnum defaultLockScreenTypeWhileNotCharging() {
        return LockScreenTypeEnum.FLOAT_VIEW;
    }

    @Override
    public String smartBoostByCloudDataKey() {
        // This key and the smart lock key match the strings MyCloudDataRequester.getBoolean checks
        // against the ad unit's extra value.
        return "smartBoostByCloudDataKey";
    }

    @Override
    public String smartBoostByUserKey() {
        return "smartBoostByUserKey";
    }

    @Override
    public boolean defaultSmartBoostValue() {
        // Smart boost defaults to off, while smart lock below defaults to on.
        return false;
    }

    @Override
    public String smartLockByCloudDataKey() {
        return "smartLockByCloudDataKey";
    }

    @Override
    public String smartLockByUserKey() {
        return "smartLockByUserKey";
    }

    @Override
    public boolean defaultSmartLockValue() {
        return true;
    }
}
