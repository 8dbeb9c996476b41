/*
 * Sends debug and error messages to Log under the shared tag or a given one. A null message is
 * printed as "null".
 */
package com.belrador.letterchat.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "LetterChat";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
