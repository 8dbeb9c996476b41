/*
 * Decides whether the charging lock screen shows as a floating view or as MobileChargingActivity,
 * then opens the chosen one. The charging state comes from SystemStatusObserver unless the from
 * code overrides it: 1 forces charging and 2 forces not charging. The float view is chosen only
 * when FloatPermission allows it and the cloud-configured lock type for that charging state is
 * FLOAT_VIEW. Before one style opens, the other is finished or removed, according to what
 * ScreenChargingHelper reports.
 */
package com.seltarix.lockscreen.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.seltarix.lockscreen.LockScreenTypeEnum;
import com.seltarix.lockscreen.activity.DismissActivity;
import com.seltarix.lockscreen.activity.MobileChargingActivity;
import com.seltarix.lockscreen.permission.FloatPermission;
import com.seltarix.lockscreen.sdk.LockScreenSDK;
import com.seltarix.lockscreen.sdk.ScreenChargingHelper;
import com.seltarix.lockscreen.service.LockScreenFloatViewService;
import com.seltarix.lockscreen.systemobserver.SystemStatusObserver;

public class IntentSkip {

    private static final String TAG = "IntentSkip";

    private static final boolean DEBUG = false;

    /**
     * Returns false whenever the master lock switch is off. With it on, from 1 or 2 returns true
     * when the float view is not allowed for that forced state. Any other from returns true only
     * when the lock screen can show and the float view is not allowed for the live charging state.
     */
    public static boolean canSkipActivityResult(int from) {
        if (LockScreenSDK.getInstance().getSwitchConfig().isLockScreenOpen()) {
            if (1 == from && !canShowFloatViewResult(true)) {
                return true;
            } else if (2 == from && !canShowFloatViewResult(false)) {
                return true;
            } else {
                if (canShowScreenLock()) {
                    // 显示悬浮窗的场景不需要弹出Activity
                    if (!canShowFloatViewResult(isCharging())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 根据当前充电状况判断是否以悬浮窗显示锁屏
     * 
     * @param isCharging
     *            当前是否正在充电
     */
    public static boolean canShowFloatViewResult(boolean isCharging) {
        return FloatPermission.canShowFloatViewLockScreen() && canShowFloatViewByCloundChargingStatus(isCharging);
    }

    /**
     * <p>
     * <b>注意：</b>当前方法仅判断条件「当前充电状况是否从云控满足悬浮窗的要求」，并未考虑全局权限，全局权限见
     * {@link FloatPermission#canShowFloatViewLockScreen()}
     * </p>
     * 
     * @param isCharging
     *            当前是否处于充电状态
     * @return
     *         <ul>
     *         <li>true: 满足悬浮窗的条件</li>
     *         <li>false: 实际上不符合悬浮窗的条件</li>
     *         </ul>
     */
    public static boolean canShowFloatViewByCloundChargingStatus(boolean isCharging) {
        // For example, while charging with the charging type set to FLOAT_VIEW, this returns true.
        // While charging with the type set to ACTIVITY, it returns false even if the not-charging
        // type is FLOAT_VIEW.
        return (isCharging && LockScreenSwitchUtils.getLockScreenTypeWhileCharging() == LockScreenTypeEnum.FLOAT_VIEW)
                || (!isCharging && LockScreenSwitchUtils.getLockScreenTypeWhileNotCharging() == LockScreenTypeEnum.FLOAT_VIEW);
    }

    /**
     * Does nothing unless smart boost is on, or the device is charging with smart lock on.
     */
    public static void skipToBatteryCharging(Context context, int from) {
        if (canShowScreenLock()) {
            checkSkipToBatteryCharging(context, from);
        }
    }

    public static void checkSkipToBatteryCharging(Context context, int from) {
        boolean isCharging = isCharging();
        // The from code overrides the observed state: 1 forces charging and 2 forces not charging.
        // Any other value keeps the observed state.
        if (1 == from) {
            isCharging = true;
        }

        if (2 == from) {
            isCharging = false;
        }

        checkSkipToBatteryByChargingStatus(context, from, isCharging);
    }

    public static void checkSkipToBatteryByChargingStatus(Context context, int from, boolean isCharging) {
        if (canShowFloatViewResult(isCharging)) {
            skipToFloatViewBatteryCharging(context);
        } else {
            skipToActivityBatteryCharging(context, from);
        }
    }

    public static void skipToFloatViewBatteryCharging(Context context) {
        // An open charging activity is finished before the float view is shown, so only the float
        // view remains.
        if (ScreenChargingHelper.getInstance().getLockScreenStatus() == LockScreenTypeEnum.ACTIVITY) {
            Activity activity = ScreenChargingHelper.getInstance().getChargingActivity();
            if (activity != null) {
                activity.finish();
            }
        }
        showView(context);
    }

    public static void skipToActivityBatteryCharging(Context context, int from) {
        // An existing float view is removed first, so that the activity replaces it.
        if (ScreenChargingHelper.getInstance().getLockScreenStatus() == LockScreenTypeEnum.FLOAT_VIEW) {
            LockScreenFloatViewService.remove(context);
        }
        Intent mobileCharge = new Intent(context, MobileChargingActivity.class);
        // NEW_TASK is needed because the context passed in may not be an Activity.
        mobileCharge.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The caller's from code travels to the activity as "extra_from".
        mobileCharge.putExtra("extra_from", from);
        context.startActivity(mobileCharge);
    }

    /**
     * 判断当前是否显示锁屏页面
     * 
     * @return
     *         <ul>
     *         <li>true : 显示锁屏</li>
     *         <li>false : 不显示锁屏页面</li>
     *         </ul>
     */
    public static boolean canShowScreenLock() {
        // Smart boost alone is enough; smart lock counts only while charging.
        return (LockScreenSwitchUtils.isSmartBoostOpen() || (isCharging() && LockScreenSwitchUtils
                .isSmartLockOpen()));
    }

    /**
     * 是否正在充电
     * 
     * @return
     *         <ul>
     *         <li>true : 正在充电</li>
     *         <li>false : 未在充电</li>
     *         </ul>
     */
    public static boolean isCharging() {
        return SystemStatusObserver.getInstance.getSystemStatus().getCharge().isCharging();
    }

    public static void showView(Context context) {
        LockScreenFloatViewService.show(context);
    }

    /**
     * Starts DismissActivity with the "show" and "has_sys_pwd" extras. NEW_TASK lets this run from
     * a non-Activity context.
     */
    public static void skipDismissActivity(Context context, boolean show, boolean hasSysPwd) {
        Intent intent = new Intent(context, DismissActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("show", show);
        intent.putExtra("has_sys_pwd", hasSysPwd);
        context.startActivity(intent);
    }
}
