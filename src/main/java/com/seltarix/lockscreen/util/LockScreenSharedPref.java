/*
 * Names the preference keys used by the lock screen and offers typed getters and setters for them.
 * Each accessor fetches the ILockScreenCommon from LockScreenSDK on every call and delegates to
 * it. Storage is therefore whatever that implementation provides, and the SDK must be initialised
 * before any accessor runs.
 */
package com.seltarix.lockscreen.util;

import android.content.Context;

import com.seltarix.lockscreen.sdk.LockScreenSDK;
import com.seltarix.lockscreen.sdk.impl.ILockScreenCommon;

/**
 * The key strings are the names values are stored under. Changing a string leaves values saved
 * under the old name unread. Nothing here checks that two constants hold different strings.
 */
public class LockScreenSharedPref {

    // 锁屏引导页面出现的次数
    public static final String FAST_CHARGE_GUIDE_DIALOG_DISPLAY_TIMES = "fast_charge_guide_dialog_display_times";
    // 最后一次显示锁屏给出的最后时间
    public static final String CONNECT_OR_DISCONNECT_POWER_FAST_CHARGE_LAST_SHOW_TIME = "connect_or_disconnect_power_fast_charge_last_show_time";
    /**
     * Stored alongside the power connect/disconnect timestamp key above, but under a separate
     * name.
     */
    public static final String SCREEN_ON_OR_SCREEN_OFF_FAST_CHARGE_LAST_SHOW_TIME = "screen_on_or_screen_off_fast_charge_last_show_time";
    // 锁屏开关状态
    public static final String FAST_CHARGE_FUNCTION_SWITCH_STATUS = "fast_charge_function_switch_status";

    public static final String MOBILE_CHARING_ALARM = "mobile_charing_alarm";
    // 新引导页锁屏页面最后显示的时间
    public static final String SMART_LOCK_GUIDE_DIALOGS_LAST_DISPLAY_TIME = "smart_lock_app_internal_guide_dialog_last_display_time";
    // 当前电量显示推荐卡片最后展示的时间
    public static final String THE_SUGGEST_CARD_LAST_SHOW_TIME = "the_suggest_card_last_show_time";
    public static final String THE_FIRST_START_CHARGING_CONDITION = "the_first_start_charging_condition";
    // 手机充满电时间
    public static final String MOBILE_CHARGING_LAST_FULL_TIME = "mobile_charging_last_full_time";

    // 安装时间
    public static final String KEY_APP_FIRST_INSTALL_TIME = "key_app_first_install_time";
    // 智能锁屏onStart标识和次数
    public static final String SMARTLOCK_ONSTART_TIME = "smartlock_onstart_time";
    // 用户是否主动开启引导提示框标识
    public static final String IS_USER_TAKE_THE_INITIATIVE_TO_OPEN = "is_user_take_the_initiative_to_open";
    // 用户是否主动关闭引导提示框标识
    public static final String IS_USER_TAKE_THE_INITIATIVE_TO_CLOSE = "is_user_take_the_initiative_to_close";
    // 引导显示的时间
    public static final String SMARTLOCK_GUIDE_DISPLAY_TIME = "smartlock_guide_display_time";
    // 智能锁屏开关是否被强制打开
    public static final String SMARTLOCK_FUNC_SWITCH_IS_FORCED_OPEN = "smartlock_func_switch_is_forced_open";

    public static final String SP_KEY_ADV_PRE_CLICK_TIMESTAMP = "sp_key_adv_pre_click_timestamp";

    /**
     * Looked up anew on each call, so every accessor uses whichever implementation the SDK holds
     * at that moment.
     */
    public static final ILockScreenCommon getLockScreenCommon() {
        return LockScreenSDK.getInstance().getLockScreenCommon();
    }

    /**
     * A value written here is meant to be read back through getInt with the same key string.
     */
    public static final void setInt(Context context, String key, int value) {
        getLockScreenCommon().setInt(context, key, value);
    }

    /**
     * defValue is passed straight to the delegate along with the key.
     */
    public static final int getInt(Context context, String key, int defValue) {
        return getLockScreenCommon().getInt(context, key, defValue);
    }

    /**
     * Pairs with getLong on the same key. The switch-off times recorded in LockScreenSwitchUtils
     * are written this way.
     */
    public static final void setLong(Context context, String key, long value) {
        getLockScreenCommon().setLong(context, key, value);
    }

    public static final long getLong(Context context, String key, long defaultValue) {
        return getLockScreenCommon().getLong(context, key, defaultValue);
    }

    /**
     * Pairs with getBoolean. LockScreenSwitchUtils stores the user's switch values and the "user
     * changed" flags through it.
     */
    public static final void setBoolean(Context context, String key, boolean value) {
        getLockScreenCommon().setBoolean(context, key, value);
    }

    public static final boolean getBoolean(Context context, String key, boolean defValue) {
        return getLockScreenCommon().getBoolean(context, key, defValue);
    }

    /**
     * Reads and writes of strings go through the same delegate as the other types.
     */
    public static final String getString(Context context, String key, String defVal) {
        return getLockScreenCommon().getString(context, key, defVal);
    }

    public static final void setString(Context context, String key, String value) {
        getLockScreenCommon().setString(context, key, value);
    }

    // 智能加速锁屏开关用户是否手动设置
    public static final String KEY_HAS_USER_CHANGED_SMARTBOOST_STATUS = "key_has_user_changed_smartboost_status";
    // 智能锁屏开关用户是否手动设置
    public static final String KEY_HAS_USER_CHANGED_SMARTLOCK_STATUS = "key_has_user_changed_smartlock_status";

    // smartlock 关闭时间
    public static final String KEY_CLOSE_SMARTLOCK_TIME = "key_smartlock_switch_off_time";

    // smartboost 关闭时间
    public static final String KEY_CLOSE_SMARTBOOST_TIME = "key_smartboost_switch_off_time";
}
