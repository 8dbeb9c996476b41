/*
 * Holds process-wide static configuration that init fills in from the package, the display and the
 * device. The version fields, environment flags, screen metrics and status bar height start at
 * Java defaults (null, 0, false) until init has run. getEnvirnmentType and getEnvirnmentName are
 * derived from the two environment flags, and other code uses the name to pick settings file
 * names. Device identifiers are handed off to DeviceInfo at the end of init.
 */
package com.belrador.letterchat.application;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.belrador.letterchat.ui.utils.StatusBarUtil;

public class AppConfig {
    public static String UUID;
    public static final int ENVIRNMENT_TYPE_OFFICIAL = 0;
    public static final int ENVIRNMENT_TYPE_DEBUG = 2;

    /**
     * 包的环境。true 为内部测试，不能作为最终的内测或者正式安装。
     */
    public static boolean isDebug;
    /**
     * 公测版版本
     */
    public static boolean isBeta = false;

    public static int APP_VERSION_CODE;
    public static String APP_VERSION_NAME;

    public static int screenWidth;
    public static int screenHeight;
    public static float screenDensity;

    public static int statusBarHeight;

    public static String APP_TYPE;
    public static final String API_VERSION = "1.0";

    public static void init(Context context) {
        getAppInfo(context);
        // Passing "dev" sets isDebug true and isBeta false, so afterwards getEnvirnmentName
        // returns "debug" and getEnvirnmentType returns 2.
        initEnvironment("dev");

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensity = dm.density;

        statusBarHeight = StatusBarUtil.getStatusBarHeight(context);

        System.getProperty("line.separator");
        DeviceInfo.initDeviceInfo(context);
    }

    /**
     * Only isDebug matters here, so a beta build maps to the official type 0.
     */
    public static int getEnvirnmentType() {
        if (isDebug) {
            return ENVIRNMENT_TYPE_DEBUG;
        } else {
            return ENVIRNMENT_TYPE_OFFICIAL;
        }
    }

    /**
     * isDebug is tested before isBeta, so debug wins if both are set. Before init has run, both
     * are false and the result is "official".
     */
    public static String getEnvirnmentName() {
        if (isDebug) {
            return "debug";
        } else if (isBeta) {
            return "beta";
        } else {
            return "official";
        }
    }

    private static void getAppInfo(Context context) {
        PackageInfo packInfo = null;

        try {
            // If the lookup throws, the trace is printed and the version fields keep their
            // previous values, which are 0 and null on the first run.
            packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packInfo != null) {
            APP_VERSION_NAME = packInfo.versionName;
            APP_VERSION_CODE = packInfo.versionCode;
        }
    }

    /**
     * Any value other than "beta" or "official", including null, falls back to debug.
     */
    private static void initEnvironment(String str) {
        if (str == null) {
            isDebug = true;
            isBeta = false;
        } else if ("dev".equals(str)) {
            isDebug = true;
            isBeta = false;
        } else if ("beta".equals(str)) {
            isDebug = false;
            isBeta = true;
        } else if ("official".equals(str)) {
            isDebug = false;
            isBeta = false;
        } else {
            isDebug = true;
            isBeta = false;
        }
    }

}
