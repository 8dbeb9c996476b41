package com.qihoo360.mobilesafe.core.load;

import android.text.TextUtils;

import java.util.Locale;

public class LoadProcessSituationFilter {

    /**
     * Clock and alarm apps name themselves so, e.g. com.android.deskclock or
     * com.sec.android.app.clockpackage.
     */
    private static final String[] ALARM_KEYWORDS = {"clock", "alarm"};

    /**
     * Tells an alarm or clock app by its package name, case-insensitively.
     */
    public static boolean isALarmPackage(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        String name = pkgName.toLowerCase(Locale.US);
        for (String keyword : ALARM_KEYWORDS) {
            if (name.contains(keyword)) {
                return true;
            }
        }
        return false;
    }
}
