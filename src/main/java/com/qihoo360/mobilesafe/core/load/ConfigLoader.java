package com.qihoo360.mobilesafe.core.load;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Answers filter queries for packages (102) and processes (101). The vendor's filter table is not
 * rebuilt; the plain Android rule is used instead: system and persistent apps are kept.
 */
public class ConfigLoader {

    public static final int FILTER_PROCESS = 101;
    public static final int FILTER_PACKAGE = 102;

    /**
     * 0: no rule for the name; 2: keep it (white list).
     */
    public static final int FLAG_NONE = 0;
    public static final int FLAG_KEEP = 2;

    private static ConfigLoader sInstance;
    private PackageManager mPackageManager;

    private ConfigLoader(Context context) {
        mPackageManager = context.getPackageManager();
    }

    public static synchronized ConfigLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ConfigLoader(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * A process name is looked up by the package before its ":" suffix, e.g. "com.a:push" by
     * "com.a". Unknown types, names and packages give FLAG_NONE.
     */
    public int queryFilter(int type, String name) {
        if (TextUtils.isEmpty(name)) {
            return FLAG_NONE;
        }
        String pkg;
        if (type == FILTER_PACKAGE) {
            pkg = name;
        } else if (type == FILTER_PROCESS) {
            int colon = name.indexOf(':');
            pkg = colon > 0 ? name.substring(0, colon) : name;
        } else {
            return FLAG_NONE;
        }
        try {
            ApplicationInfo ai = mPackageManager.getApplicationInfo(pkg, 0);
            if ((ai.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_PERSISTENT)) != 0) {
                return FLAG_KEEP;
            }
        } catch (Exception e) {
        }
        return FLAG_NONE;
    }
}
