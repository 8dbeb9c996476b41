package com.qihoo360.mobilesafe.telephonyInterface;

import android.content.Context;

import com.qihoo360.mobilesafe.telephonydefault.DoubleTelephonyManager;

/**
 * Hands out the process-wide telephony manager. This build has the single-card manager only.
 */
public class OperatorInterface {
    private static DoubleTelephonyManager sDefault;

    public static synchronized DoubleTelephonyManager getDefault(Context context) {
        if (sDefault == null) {
            sDefault = new DoubleTelephonyManager(context.getApplicationContext());
        }
        return sDefault;
    }
}
