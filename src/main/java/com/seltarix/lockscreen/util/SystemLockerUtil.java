/*
 * Inspects and dismisses the keyguard. hasSecurityLocked needs both a locked screen and a secure
 * keyguard. isSecurity and checkHasLockPassword both call KeyguardManager.isKeyguardSecure by
 * reflection, and the second one also reads a secure setting on older releases.
 * dismissSystemLockPassword acts only when checkHasLockPassword finds no password. The
 * KeyguardManager and KeyguardLock are cached in static fields that live as long as the process.
 */
package com.seltarix.lockscreen.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.seltarix.lockscreen.activity.DismissActivity;
import com.meldabex.lockscreen.util.AndroidApiHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class SystemLockerUtil {

    public static final String TAG = "SystemLockerUtil";
    public static final boolean DEBUG = false;
    private static boolean mIsDisabledSysLocker = false;

    // isKeyguardSecure: 手机是否有解锁密码
    // isKeyguardLocked: 屏幕已锁住(如锁屏时)
    public static boolean hasSecurityLocked(Context context) {
        return (AndroidApiHelper.isKeyguardLocked(context, false) && isSecurity(context, false));
    }

    /**
     * If the reflective call fails, the caller's isBoolean value is returned unchanged, so the
     * parameter acts as the fallback answer.
     */
    public static boolean isSecurity(Context context, boolean isBoolean) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        Method method;
        try {
            method = KeyguardManager.class.getDeclaredMethod("isKeyguardSecure");
            method.setAccessible(true);
             isBoolean = (boolean) method.invoke(keyguardManager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return isBoolean;
    }

    /**
     * Any Throwable from the reflective lookup or call leaves the result false, so the answer then
     * depends only on the settings check below.
     */
    public static boolean checkHasLockPassword(Context context) {
        boolean hasPasswordLock = false;
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        try {
            Class<?> keyguard = Class.forName("android.app.KeyguardManager");
            Method sm = keyguard.getMethod("isKeyguardSecure");
            if (sm != null) {
                Object ret = sm.invoke(keyguardManager);
                if (ret != null) {
                    hasPasswordLock = (Boolean) ret;
                }
            }
        } catch (Throwable e) {
        }
        // Below Android M, a positive "lock_pattern_autolock" secure setting, defaulting to 0,
        // also counts as a password lock.
        if (!hasPasswordLock && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            long tempEnable = Settings.Secure.getLong(context.getContentResolver(), "lock_pattern_autolock", 0);
            if (tempEnable > 0) {
                hasPasswordLock = true;
            }
        }
        return hasPasswordLock;
    }


    /**
     * Runs only when no lock password was found. It clears DismissHelper's need-dismiss flag
     * before calling IntentSkip.skipDismissActivity, and any exception is swallowed.
     */
    public static void dismissSystemLockPassword(Context context) {
        if(!checkHasLockPassword(context)){
            try {
                DismissActivity.DismissHelper.getInstance().setNeedDismiss(false);
                IntentSkip.skipDismissActivity(context, true, false);
            }catch (Exception e){}
        }
    }

    /**
     * 获取 keyguardlock 实例
     */
    private static KeyguardManager.KeyguardLock getKeyguardLock(Context context) {
        // Creates the lock lazily once and reuses it for later calls. The manager is also fetched
        // only once, and the tag is the current time in milliseconds.
        if (mKeyguardLock == null) {
            if (mKeyguardManager == null) {
                mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            }
            mKeyguardLock = mKeyguardManager.newKeyguardLock("" + System.currentTimeMillis());
        }
        return mKeyguardLock;
    }

    private static KeyguardManager mKeyguardManager;
    private static KeyguardManager.KeyguardLock mKeyguardLock;

}
