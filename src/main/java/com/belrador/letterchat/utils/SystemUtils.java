/*
 * Reports whether this app's process is out of the foreground. It finds the running-process entry
 * named after the package and checks that entry's importance level.
 */
package com.belrador.letterchat.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SystemUtils {
    public static boolean isBackground(Context context) {
        // Stays false when the process list is null or no entry matches, so a missing entry counts
        // as foreground.
        boolean isBackground = false;
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        if (processInfoList != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                if (processInfo.processName.equals(context.getPackageName())) {
                    if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        isBackground = true;
                    } else {
                        isBackground = false;
                    }
                    // Stops at the first process whose name equals the package name exactly.
                    break;
                }
            }
        }
        return isBackground;
    }
}
