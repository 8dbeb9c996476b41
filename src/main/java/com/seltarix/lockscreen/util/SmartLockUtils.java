/*
 * Turns the smart-boost and smart-lock switches on once enough days have passed, counting from the
 * recorded first install time or from when a switch was turned off. The day threshold cloudDay
 * comes from the caller, and 0 disables each check. These methods only ever set a switch to true,
 * through LockScreenSwitchUtils.
 */
package com.seltarix.lockscreen.util;

import android.content.Context;

public class SmartLockUtils {

    private static final String TAG = "SmartLockUtils";

    private static final boolean DEBUG = false;

    /**
     * Seconds in a day, 86400. Elapsed milliseconds are divided by 1000 before the comparison.
     */
    private static final long ONE_DAY = 60l * 60l* 24l;

    public static void checkInstallTimeToOpenSmartBoost(Context context,int cloudDay){
        if(checkInstallTime(context,cloudDay)){
            LockScreenSwitchUtils.setSmartBoostStatus(true);
        }
    }

    public static void checkInstallTimeToOpenSmartLock(Context context,int cloudDay){
        if(checkInstallTime(context,cloudDay)){
            LockScreenSwitchUtils.setSmartLockStatus(true);
        }
    }

    /**
     * Needs a nonzero cloudDay and a stored install time; 0 means none was recorded. For example,
     * with cloudDay 3 the threshold is 259200 seconds. The int times long product is computed as
     * long, so it does not overflow.
     */
    private static boolean checkInstallTime(Context mContext, int cloudDay) {
        boolean result = false;
        if(cloudDay != 0){
            long installTime = LockScreenSharedPref.getLong(mContext,"key_app_first_install_time",0);
            if(installTime != 0){
                long currentTime = System.currentTimeMillis();
                if(((currentTime - installTime) / 1000) >= (cloudDay * ONE_DAY) ) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * A stored value of -1 means the switch was never turned off, so nothing changes. Integer
     * division drops partial seconds before the comparison.
     */
    public static void checkCloseTimeToOpenSmartBoost(Context mContext,int cloudDay){
        if(cloudDay != 0){
            long smartBoostOffTime = LockScreenSharedPref.getLong(mContext,"key_smartboost_switch_off_time",-1);
            if(smartBoostOffTime != -1){
                long currentTime = System.currentTimeMillis();
                if(((currentTime - smartBoostOffTime) / 1000) >= (cloudDay * ONE_DAY)){
                    LockScreenSwitchUtils.setSmartBoostStatus(true);
                }
            }
        }
    }

    public static void checkCloseTimeToOpenSmartLock(Context mContext,int cloudDay){
        if(cloudDay != 0){
            long smartLockOffTime = LockScreenSharedPref.getLong(mContext,"key_smartlock_switch_off_time",-1);
            if(smartLockOffTime != -1){
                long currentTime = System.currentTimeMillis();
                if(((currentTime - smartLockOffTime) / 1000) >= (cloudDay * ONE_DAY)){
                    LockScreenSwitchUtils.setSmartLockStatus(true);
                }
            }
        }
    }
}
