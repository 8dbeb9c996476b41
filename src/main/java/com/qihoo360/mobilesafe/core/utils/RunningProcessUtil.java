package com.qihoo360.mobilesafe.core.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class RunningProcessUtil {

    /**
     * True when ActivityManager.getRunningAppProcesses still lists other apps' processes. Newer
     * systems list only the caller's own, and then usage stats must be used instead.
     */
    public static boolean isRunningAppProcessesEnable(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> pis = am.getRunningAppProcesses();
            if (pis == null) {
                return false;
            }
            int myUid = Process.myUid();
            for (RunningAppProcessInfo pi : pis) {
                if (pi.uid != myUid) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
}
