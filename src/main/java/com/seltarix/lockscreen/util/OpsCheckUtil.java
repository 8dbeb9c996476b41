/*
 * Queries AppOpsManager by reflection to learn whether this package may read usage stats and draw
 * overlay windows. checkOp and checkOpNoThrow both look up their AppOpsManager method through
 * getReflectedMethod. Nearly every failure is swallowed and turned into an "allowed" answer:
 * checkOp returns 0, and isOpsAllowedSystemAlterWindow returns true when it gets null.
 * isNeedGetUsageAcccessPermission combines the usage check with RunningProcessUtil.
 */
package com.seltarix.lockscreen.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;

import com.seltarix.lockscreen.sdk.LockScreenSDK;
import com.qihoo360.mobilesafe.core.utils.RunningProcessUtil;

import java.lang.reflect.Method;

public class OpsCheckUtil
{
    private static final String TAG = "OpsCheckerUtil";
    private static final boolean DEBUG = false;
    public static final String OPSTR_GET_USAGE_STATS = "android:get_usage_stats"; // 获取使用记录的权限
    /**
     * The result counts as granted when checkOp returns 0, which is AppOpsManager.MODE_ALLOWED.
     * Because checkOp also returns 0 when reflection fails, a failed lookup reads as enabled.
     * Binder.getCallingUid() gives this process's own uid when it is not handling a binder call.
     */
    public static boolean getUsageEnable(Context c){
        int check= OpsCheckUtil.checkOp(OPSTR_GET_USAGE_STATS, Binder.getCallingUid(), LockScreenSDK.getInstance().getPkgName(), c);
        return check==0;
    }
    /**
     * True only when the running-process list is unusable and the usage-stats op is not allowed.
     */
    public static boolean isNeedGetUsageAcccessPermission(Context context){
        boolean isRunningAppProcessesEnable = isRunningAppProcessesEnable(context);
        return !isRunningAppProcessesEnable && !getUsageEnable(context);
    }

    public static boolean isRunningAppProcessesEnable(Context context) {
       return  RunningProcessUtil.isRunningAppProcessesEnable(context);
    }

    /**
     * Returns false only when, on API 19 or higher, the reflective call yields an Integer other
     * than 0. A lower API level, a null or non-Integer result, or any exception all give true.
     */
    public static boolean isOpsAllowedSystemAlterWindow(Context context){
        if (Build.VERSION.SDK_INT >= 19){
            try {
                Object localObject = checkOpNoThrow(context);
                if ((localObject == null) || !(localObject instanceof Integer)) {
                    return true;
                }
                if(((Integer) localObject).intValue() == 0){
                    return true;
                }else{
                    return false;
                }
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * Checks the op for this app's own uid and package name, both read from its ApplicationInfo.
     * Returns null when the package is not found, when the method does not exist, or when the call
     * throws.
     */
    private static Object checkOpNoThrow(Context context){
        Method localMethod = null;
        final PackageManager pm = context.getPackageManager();

        final ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        Object appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE);
        localMethod = getReflectedMethod(appOpsManager, "checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
        if (localMethod != null) {
            try {
                // 24 is used only when the AppOpsManager class has no OP_SYSTEM_ALERT_WINDOW
                // field; if the field exists, its runtime value replaces 24. Other field-access
                // errors reach the outer catch and give null.
                int OP_SYSTEM_ALERT_WINDOW=24;
                try{
                    OP_SYSTEM_ALERT_WINDOW = appOpsManager.getClass().getField("OP_SYSTEM_ALERT_WINDOW").getInt(null);
                }catch (NoSuchFieldException us) {//如果在某些特殊的定制rom中没有OP_SYSTEM_ALERT_WINDOW属性会发生这个错误
                }
                return localMethod.invoke(appOpsManager, new Object[]{Integer.valueOf(OP_SYSTEM_ALERT_WINDOW), Integer.valueOf(appInfo.uid), appInfo.packageName});
            } catch (IllegalArgumentException | IllegalAccessException e) {
            } catch (Exception e) {
            }
        }
        return null;
    }


    /**
     * Calls the string-op overload checkOp(String, int, String). A missing service or method, a
     * throwing call, or a non-Integer result all give 0.
     */
    public static int checkOp(String op, int uid, String packageName, Context context) {
        Object localObject = null;
        try {
            Object appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE);

            Method localMethod = getReflectedMethod(appOpsManager, "checkOp", new Class[]{String.class, Integer.TYPE, String.class});
            if (localMethod != null) {
                localObject = localMethod.invoke(appOpsManager, new Object[]{op, Integer.valueOf(uid), packageName});
            }
        } catch (IllegalArgumentException | IllegalAccessException e) {
        } catch (Exception e) {
        }
        if ((localObject == null) || !(localObject instanceof Integer)) {
            return 0;
        } else {
            return ((Integer) localObject).intValue();
        }
    }

    /**
     * getMethod finds public methods only, including inherited ones; the method returns null when
     * the name and parameter types do not match.
     */
    private static Method getReflectedMethod(Object target, String methodname,Class<?>... args) {
        Method temp = null;
        try {
            Method localMethod = target.getClass().getMethod(methodname, args);
            temp = localMethod;
        } catch (SecurityException | NoSuchMethodException localException) {
        }
        return temp;
    }
}
