/*
 * Checks the permission to draw overlay windows and builds an intent to the screen where the user
 * can grant it. Below API 23 the state comes from OpsCheckUtil; from API 23 on,
 * Settings.canDrawOverlays is called by reflection. jumpIntent starts from the standard
 * overlay-permission action, lets DeviceHelper's vendor checks replace it with a vendor screen,
 * and falls back to the app details screen when no better screen resolves.
 * canShowFloatViewLockScreen exposes the combined result through the PermissionHelper registry,
 * and FullScreenDetector uses it to choose its window type.
 */
package com.seltarix.lockscreen.permission;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.seltarix.lockscreen.sdk.LockScreenSDK;
import com.seltarix.lockscreen.util.OpsCheckUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 悬浮窗权限
 */
public class FloatPermission extends AbsPermission {
    private final static String TAG = "FloatPermission";
    private static final String SCHEME = "package";
    private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
    private static final String APP_PKG_NAME_22 = "pkg";
    private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
    private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
    private static final String MANAGE_OVERLAY_ACTION = "android.settings.action.MANAGE_OVERLAY_PERMISSION";
    private static final String MIUI_FLOAT_WINDOW_ACTION = "miui.intent.action.APP_PERM_EDITOR";

    /** 悬浮窗权限是否支持且已开启*/
    public boolean isFloatAllowedEnable() {
        return isSupport() && isEnabled();
    }

    @Override
    public boolean isSupport() {
        // Below API 23 the overlay counts as supported on every device; from 23 on, support means
        // the permission-screen intent resolves to an activity.
        if(Build.VERSION.SDK_INT < 23) return true;
        return checkJumpIntent(jumpIntent());
    }

    @Override
    public boolean isEnabled() {
        boolean ret = false;
        if(Build.VERSION.SDK_INT < 23) {
            ret = OpsCheckUtil.isOpsAllowedSystemAlterWindow(LockScreenSDK.getInstance().getContext());
            //Smartisan设备上视为已授权
            if (!ret && DeviceHelper.isSmartisan()){
                ret = true;
            }
        } else {
            //6.0以上通过Settings.canDrawOverlays检查权限状态
            Context ctx = LockScreenSDK.getInstance().getContext();
            Class clazz = null;
            try {
                clazz = Class.forName("android.provider.Settings");
                if (clazz != null){
                    Method canDrawOverlays = clazz.getMethod("canDrawOverlays", Context.class);
                    if (canDrawOverlays != null){
                        // canDrawOverlays is static, so invoke ignores the receiver passed; a
                        // result that isn't a Boolean leaves ret false.
                        Object obj = canDrawOverlays.invoke(clazz,ctx);
                        if(obj != null && obj instanceof Boolean){
                            ret = (boolean) obj;
                        }

                    }
                }
            } catch (ClassNotFoundException e) {
                // Each reflection failure below sets the result to true, so the permission then
                // counts as granted.
                e.printStackTrace();
                ret = true;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                ret = true;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                ret = true;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                ret = true;
            }

        }
        return ret;
    }


    @Override
    public Intent jumpIntent() {
        Intent perIntent = null;
        Context ctx = LockScreenSDK.getInstance().getContext();
        final String pkgName = ctx.getPackageName();
        // With no package name, null is returned directly, without the app-details fallback below.
        if (TextUtils.isEmpty(pkgName)){
            return perIntent;
        }
        if (Build.VERSION.SDK_INT>=23){
            perIntent = getBaseIntent(MANAGE_OVERLAY_ACTION);
            Uri uri = Uri.fromParts(SCHEME,pkgName, null);
            perIntent.setData(uri);
        }

        //检测到miui 需要单独处理
        if (DeviceHelper.isMiuiSys()){
            perIntent = getBaseIntent(MIUI_FLOAT_WINDOW_ACTION);
            ComponentName po = new ComponentName("com.miui.securitycenter",
            "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            perIntent.setComponent(po);
            perIntent.putExtra("extra_pkgname",pkgName);
            if (!checkJumpIntentExposed(perIntent)){
                perIntent = null;
            }
        }
        //检测到是华为，特殊处理
        else if (DeviceHelper.isEmuiSys()){
            perIntent = new Intent();
            ComponentName po = new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
            perIntent.setComponent(po);
            // Tries a second component in the same package before giving up.
            if (!checkJumpIntentExposed(perIntent)){
               po = new ComponentName("com.huawei.systemmanager",
                "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
               perIntent.setComponent(po);
               if (!checkJumpIntentExposed(perIntent)) {
                   perIntent = null;
               }
            }
        }
        // Reached with null below API 23 when no vendor check matches, or when a vendor screen is
        // missing; for example, API 22 with no vendor match gives the app details intent.
        if (perIntent == null){
            //其他情况统一处理
            perIntent = getAppDetailsIntent(LockScreenSDK.getInstance().getContext().getPackageName());
        }

        return perIntent;
    }

    @Override
    public byte getPermissionType() {
        return PermissionHelper.FLOAT_TYPE;
    }

    //==============================================================================================

    /**是否支持并已开启悬浮窗权限
     */
    public static boolean canShowFloatViewLockScreen(){
        // Uses the checker registered in the singleton rather than a new instance; an unregistered
        // type gives null, and therefore false.
        FloatPermission mFloatChecker = (FloatPermission)PermissionHelper.getInstance().getPermissionChecker(PermissionHelper.FLOAT_TYPE);
        return mFloatChecker != null && mFloatChecker.isFloatAllowedEnable();
    }

    public static Intent getAppDetailsIntent(String pkgNAme) {
        Intent intent = new Intent();
        // NEW_TASK lets the intent be started from a non-Activity context such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int apiLevel = android.os.Build.VERSION.SDK_INT;
        if (apiLevel >= 9) { // 2.3（ApiLevel 9）以上，使用SDK提供的接口
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", pkgNAme, null);
            intent.setData(uri);
        } else { // 2.3以下，使用非公开的接口（查看InstalledAppDetails源码）
            // 2.2和2.1中，InstalledAppDetails使用的APP_PKG_NAME不同。
            final String appPkgName = (apiLevel == 8 ? APP_PKG_NAME_22
                    : APP_PKG_NAME_21);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName(APP_DETAILS_PACKAGE_NAME,APP_DETAILS_CLASS_NAME);
            intent.putExtra(appPkgName, pkgNAme);
        }
        return intent;
    }
}
