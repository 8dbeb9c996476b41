package com.qihoo360.mobilesafe.sysclear;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class SysClearUtils {

    /**
     * Every installed app; an empty list when the package manager fails (e.g. a reply too large
     * for the binder).
     */
    public static List<ApplicationInfo> getInstalledApplications(PackageManager pm) {
        try {
            List<ApplicationInfo> apps = pm.getInstalledApplications(0);
            if (apps != null) {
                return apps;
            }
        } catch (Exception e) {
        }
        return new ArrayList<ApplicationInfo>();
    }
}
