/*
 * Resolves the lock screen switches from three layers. The first is the master switch in the SDK
 * switch config. The second is a user choice stored through LockScreenSharedPref, and the third is
 * cloud values from the cloud data requester. Smart boost and smart lock return false while the
 * master switch is off. Otherwise each uses the stored user value once the user has changed it,
 * and the cloud value before that. The config supplies every key name and default. The ByUser
 * setters set the changed flag, and from then on reads stop following the cloud.
 */
package com.seltarix.lockscreen.util;

import com.seltarix.lockscreen.LockScreenTypeEnum;
import com.seltarix.lockscreen.sdk.LockScreenSDK;

public final class LockScreenSwitchUtils {
    private static final String TAG = "LockScreenSwitchUtils";
    private static final boolean DEBUG = false;

    /**
     * 返回锁屏总开关状态
     * 
     * @return
     *         true : 锁屏总开关打开
     *         <p>
     *         false : 锁屏总开关关闭
     */
    public static boolean isLockScreenOpen() {
        return LockScreenSDK.getInstance().getSwitchConfig().isLockScreenOpen();
    }

    /**
     * 返回 充电情况下的锁屏样式 , 关闭/悬浮窗/Activity
     * 
     * @return 关闭/悬浮窗/Activity 当前锁屏样式 {@link LockScreenTypeEnum}
     */
    public static LockScreenTypeEnum getLockScreenTypeWhileCharging() {
        // Reads an int code from cloud data under the config's charging key, falling back to the
        // code of the configured default, then maps it with getEnumByCode. With no cloud value,
        // the default's code maps back to the default type.
        return LockScreenTypeEnum.getEnumByCode(LockScreenSDK.getInstance().getCloudDataRequester().getInt(
                LockScreenSDK.getInstance().getSwitchConfig().lockScreenTypeByCloudDataKeyWhileCharging(),
                LockScreenSDK.getInstance().getSwitchConfig().defaultLockScreenTypeWhileCharging().code));
    }

    /**
     * 返回 未充电情况下的锁屏样式 , 关闭/悬浮窗/Activity
     * 
     * @return 关闭/悬浮窗/Activity 当前锁屏样式 {@link LockScreenTypeEnum}
     */
    public static LockScreenTypeEnum getLockScreenTypeWhileNotCharging() {
        // Uses its own key and default, separate from the charging case, so the two states can
        // resolve to different types.
        return LockScreenTypeEnum.getEnumByCode(LockScreenSDK.getInstance().getCloudDataRequester().getInt(
                LockScreenSDK.getInstance().getSwitchConfig().lockScreenTypeByCloudDataKeyWhileNotCharging(),
                LockScreenSDK.getInstance().getSwitchConfig().defaultLockScreenTypeWhileNotCharging().code));
    }

    /**
     * 当前是否开启了智能加速 <br>
     * 首先判断智能锁屏总开关云控状态，其次判断用户是否主动设置了智能加速值， 最后依赖云控
     * 
     * @return
     *         true : 开启了智能加速
     *         <p>
     *         false : 关闭了智能加速
     */
    public static boolean isSmartBoostOpen() {
        // The null check comes first, so isLockScreenOpen is never called on a missing config.
        if (LockScreenSDK.getInstance().getSwitchConfig() == null
                || !LockScreenSDK.getInstance().getSwitchConfig().isLockScreenOpen()) {
            return false;
        }

        // Once the user has changed the switch, cloud changes no longer affect the result.
        if (hasUserChangedSmartBoostStatus()) {// 用户是否改动过开关状态
            return LockScreenSharedPref.getBoolean(LockScreenSDK.getInstance().getContext(),
                    LockScreenSDK.getInstance().getSwitchConfig().smartBoostByUserKey(),
                    LockScreenSDK.getInstance().getSwitchConfig().defaultSmartBoostValue());
        } else {
            // Until then the cloud value decides, and the config default applies when the cloud
            // has none.
            return LockScreenSDK.getInstance().getCloudDataRequester().getBoolean(
                    LockScreenSDK.getInstance().getSwitchConfig().smartBoostByCloudDataKey(),
                    LockScreenSDK.getInstance().getSwitchConfig().defaultSmartBoostValue());
        }
    }

    /**
     * 当前是否开启了智能锁屏 <br>
     * 首先判断智能锁屏总开关云控状态，其次判断用户是否主动设置了智能锁屏值， 最后依赖云控
     * 
     * @return
     *         true : 开启了智能锁屏
     *         <p>
     *         false : 关闭了智能锁屏
     */
    public static boolean isSmartLockOpen() {
        if (LockScreenSDK.getInstance().getSwitchConfig() == null
                || !LockScreenSDK.getInstance().getSwitchConfig().isLockScreenOpen()) {
            return false;
        }

        if (hasUserChangedSmartLockStatus()) {// 用户是否改动过开关状态
            return LockScreenSharedPref.getBoolean(LockScreenSDK.getInstance().getContext(),
                    LockScreenSDK.getInstance().getSwitchConfig().smartLockByUserKey(),
                    LockScreenSDK.getInstance().getSwitchConfig().defaultSmartLockValue());
        } else {
            return LockScreenSDK.getInstance().getCloudDataRequester().getBoolean(
                    LockScreenSDK.getInstance().getSwitchConfig().smartLockByCloudDataKey(),
                    LockScreenSDK.getInstance().getSwitchConfig().defaultSmartLockValue());
        }
    }

    /**
     * 设置智能加速开关状态
     * 
     * @param isSmartBoostOpen 待设置的值
     */
    public static void setSmartBoostStatus(boolean isSmartBoostOpen) {
        // Writes only the value, not the changed flag. While the flag is false, isSmartBoostOpen
        // keeps reading the cloud value and ignores this write.
        LockScreenSharedPref.setBoolean(LockScreenSDK.getInstance().getContext(),
                LockScreenSDK.getInstance().getSwitchConfig().smartBoostByUserKey(),
                isSmartBoostOpen);
    }

    /**
     * 设置智能加速开关状态 （用户手动设置）
     * 
     * @param isSmartBoostOpen 待设置的值
     */
    public static void setSmartBoostStatusByUser(boolean isSmartBoostOpen) {
        LockScreenSharedPref.setBoolean(LockScreenSDK.getInstance().getContext(),
                LockScreenSDK.getInstance().getSwitchConfig().smartBoostByUserKey(),
                isSmartBoostOpen);
        LockScreenSharedPref.setBoolean(LockScreenSDK.getInstance().getContext(),
                LockScreenSharedPref.KEY_HAS_USER_CHANGED_SMARTBOOST_STATUS,
                true);
        // The off time is recorded only when switching off; switching on keeps the last off time.
        if (!isSmartBoostOpen) {
            LockScreenSharedPref.setLong(LockScreenSDK.getInstance().getContext(),
                    LockScreenSharedPref.KEY_CLOSE_SMARTBOOST_TIME,
                    System.currentTimeMillis());
        }
    }

    /**
     * 判断是否用户改动过开关状态
     * 
     * @return true ...改动过
     */
    public static boolean hasUserChangedSmartBoostStatus() {
        // Defaults to false, so the cloud decides until a ByUser setter has run.
        return LockScreenSharedPref.getBoolean(LockScreenSDK.getInstance().getContext(),
                LockScreenSharedPref.KEY_HAS_USER_CHANGED_SMARTBOOST_STATUS,
                false);
    }

    /**
     * 设置锁屏开关状态
     * 
     * @param isSmartLockOpen 待设置的值
     */
    public static void setSmartLockStatus(boolean isSmartLockOpen) {
        // As with setSmartBoostStatus, the value is ignored by isSmartLockOpen until the
        // user-changed flag is set.
        LockScreenSharedPref.setBoolean(LockScreenSDK.getInstance().getContext(),
                LockScreenSDK.getInstance().getSwitchConfig().smartLockByUserKey(),
                isSmartLockOpen);
    }

    /**
     * 设置智能锁屏开关状态 （用户手动设置）
     * 
     * @param isSmartLockOpen 待设置的值
     */
    public static void setSmartLockStatusByUser(boolean isSmartLockOpen) {
        // Writes the value and then the changed flag, so isSmartLockOpen follows this choice from
        // now on.
        LockScreenSharedPref.setBoolean(LockScreenSDK.getInstance().getContext(),
                LockScreenSDK.getInstance().getSwitchConfig().smartLockByUserKey(),
                isSmartLockOpen);
        LockScreenSharedPref.setBoolean(LockScreenSDK.getInstance().getContext(),
                LockScreenSharedPref.KEY_HAS_USER_CHANGED_SMARTLOCK_STATUS,
                true);
        // A switch-off stores the current time under KEY_CLOSE_SMARTLOCK_TIME. Turning the switch
        // on leaves the earlier time in place.
        if (!isSmartLockOpen) {
            LockScreenSharedPref.setLong(LockScreenSDK.getInstance().getContext(),
                    LockScreenSharedPref.KEY_CLOSE_SMARTLOCK_TIME,
                    System.currentTimeMillis());
        }
    }

    /**
     * 判断是否用户改动过开关状态
     * 
     * @return true ...改动过
     */
    public static boolean hasUserChangedSmartLockStatus() {
        // False until setSmartLockStatusByUser runs, which is the only method here that sets this
        // flag.
        return LockScreenSharedPref.getBoolean(LockScreenSDK.getInstance().getContext(),
                LockScreenSharedPref.KEY_HAS_USER_CHANGED_SMARTLOCK_STATUS,
                false);
    }
}
