/*
 * Reports the device's connectivity state and opens a network settings screen. Each query fetches
 * its system service through getSystemService, which uses the application context, and returns
 * false when the service is null. getNetWorkType first checks whether any network is connected,
 * then checks Wi-Fi, and only then asks the telephony service for the mobile network type, which
 * getMobileNetWorkClass turns into one of the NETWORK_CLASS codes. skipToNetworkSetting uses
 * isWifiEnabled to pick a settings action and isSupportIntent to make sure that action can be
 * opened.
 */
package com.seltarix.lockscreen.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.List;

public class NetworkUtils {

    private static final String TAG = "NetworkUtils";
    private static final boolean DEBUG = false;
    /**
     * Codes returned by getNetWorkType: 0 means nothing is connected, 1 means Wi-Fi, 2 to 4 are
     * mobile generations, and 5 covers any other telephony type.
     */
    public static final int NETWORK_CLASS_NO_NETWORK = 0;
    public static final int NETWORK_CLASS_WIFI = 1;
    public static final int NETWORK_CLASS_2_G = 2;
    public static final int NETWORK_CLASS_3_G = 3;
    public static final int NETWORK_CLASS_4_G = 4;
    public static final int NETWORK_CLASS_UNKNOW = 5;

    /**
     * True only when an active network exists and reports itself connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(context, Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            android.net.NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
        return false;
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wm = (WifiManager) getSystemService(context, Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled();
    }

    /**
     * A DISCONNECTED or UNKNOWN Wi-Fi state always gives false, and every other state is decided
     * by isAvailable(). So a CONNECTING network can still count as available.
     */
    public static boolean isWifiAvailable(Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(context, Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null) {
                NetworkInfo.State state = info.getState();
                if ((NetworkInfo.State.DISCONNECTED == state)
                        || (NetworkInfo.State.UNKNOWN == state)) {
                    result = false;
                } else {
                    result = info.isAvailable();
                }
            }
        }
        return result;
    }

    public static boolean isWifiConnected(Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(context, Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            result = info != null && info.isConnected();
        }
        return result;
    }

    /**
     * Resolves the service through the application context, not the caller's context; a null
     * context throws NullPointerException.
     */
    public static Object getSystemService(Context context, String systemService) {
        return context.getApplicationContext().getSystemService(systemService);
    }


    /**
     * If Wi-Fi is enabled this opens the data roaming screen, otherwise the Wi-Fi screen. When the
     * chosen screen has no handler it falls back to the general Settings screen, and if that fails
     * too nothing is started.
     */
    public static void skipToNetworkSetting(Context context) {
        Intent intent = new Intent();
        if (isWifiEnabled(context))
            intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
        else
            intent.setAction(Settings.ACTION_WIFI_SETTINGS);
        if (isSupportIntent(context, intent)) {
            context.startActivity(intent);
        } else {
            intent.setAction(Settings.ACTION_SETTINGS);
            if (isSupportIntent(context, intent))
                context.startActivity(intent);
        }
    }

    /**
     * MATCH_DEFAULT_ONLY limits the match to activities that accept CATEGORY_DEFAULT, the category
     * startActivity adds to implicit intents. So true means startActivity can resolve the intent.
     */
    private static boolean isSupportIntent(Context context, Intent intent) {
        boolean ret = false;
        final PackageManager packageManager = context.getPackageManager();
        //判断是否支持Intent
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list != null && list.size() > 0) {
            ret = true;
        }
        return ret;
    }


    /**
     * Wi-Fi is checked first, so a device connected to both Wi-Fi and mobile data reports 1.
     * Without any connected network the result is 0 before telephony is consulted.
     */
    public static int getNetWorkType(Context context) {
        int netWorkClass = NETWORK_CLASS_NO_NETWORK;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(context, Context.CONNECTIVITY_SERVICE);
        boolean isConnect = false;
        if (cm != null) {
            NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
            if (networkInfos != null) {
                for (NetworkInfo networkInfo : networkInfos) {
                    if (networkInfo != null && networkInfo.isConnected()) {
                        isConnect = true;
                    }
                }
            }
        }
        if (!isConnect) {
            return NETWORK_CLASS_NO_NETWORK;
        } else {
            if (cm != null) {
                NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null && networkInfo.isConnected()) {
                    return NETWORK_CLASS_WIFI;
                }
            }
            // Reached when some network is connected but Wi-Fi is not, so the class comes from the
            // telephony network type. For example, a phone on LTE gives NETWORK_TYPE_LTE, which
            // maps to 4.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int networkType = telephonyManager.getNetworkType();
            netWorkClass = getMobileNetWorkClass(networkType);
        }
        return netWorkClass;
    }

    /**
     * Maps telephony network type constants to generation codes. HSPAP maps to 3 and LTE to 4,
     * while UNKNOWN and any type not listed fall through to 5.
     */
    private static int getMobileNetWorkClass(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_EDGE:    //2g
            case TelephonyManager.NETWORK_TYPE_GPRS:  //2g
            case TelephonyManager.NETWORK_TYPE_CDMA:    //2g
            case TelephonyManager.NETWORK_TYPE_1xRTT:   //2g
            case TelephonyManager.NETWORK_TYPE_IDEN:  //API level 8  //2g
                return NETWORK_CLASS_2_G;
            case TelephonyManager.NETWORK_TYPE_UMTS:  //3g
            case TelephonyManager.NETWORK_TYPE_HSDPA:  // 3g
            case TelephonyManager.NETWORK_TYPE_EVDO_A:  // 3g
            case TelephonyManager.NETWORK_TYPE_EVDO_0:  // 3g
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B: // API level 9      // 3g
            case TelephonyManager.NETWORK_TYPE_EHRPD:  // API level 11    // 3g
            case TelephonyManager.NETWORK_TYPE_HSPAP:         // API level 13  // 3g
                return NETWORK_CLASS_3_G;
            case TelephonyManager.NETWORK_TYPE_LTE:  // 4g     // API level 11
                return NETWORK_CLASS_4_G;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                return NETWORK_CLASS_UNKNOW;
        }
    }
}
