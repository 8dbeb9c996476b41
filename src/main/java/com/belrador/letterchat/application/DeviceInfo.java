/*
 * Collects device identifiers and build details into static fields, filled when initDeviceInfo
 * runs from AppConfig.init; they stay null until then.
 */
package com.belrador.letterchat.application;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * <设备相关的信息采集>
 */
public class DeviceInfo {

    public static String imei;
    public static String mac;

    public static String phoneModel;
    public static String osVersion;
    public static String serialNumber;

    public static void initDeviceInfo(Context context) {
        imei = getIMEI(context);
        mac = getMac(context);
        osVersion = getOSSDKVersion();
        phoneModel = getPhoneModel();
        serialNumber = Build.SERIAL;
    }

    /**
     * 获取操作系统SDK版本
     */
    private static String getOSSDKVersion() {
        // Build.VERSION.SDK is the API level as a string and no separator is added, so level 23
        // gives "android23".
        return "android" + Build.VERSION.SDK;
    }

    private static String getPhoneModel() {
        // Uses the same "android" prefix with no separator before the model string.
        return "android" + Build.MODEL;
    }

    /**
     * Returns null when no telephony service is available.
     */
    private static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String str = null;
        if (tm != null) {
            str = tm.getDeviceId();
        }
        return str;
    }

    private static String getMac(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        String mac = wifiInfo.getMacAddress();
        return mac;
    }
}
