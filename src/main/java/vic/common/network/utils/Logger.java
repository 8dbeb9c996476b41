package vic.common.network.utils;

import android.util.Log;

/**
 * Log output of the http layer. initLogger sets the tag put before each line and whether
 * anything is logged at all.
 */
public class Logger {

    private static String sTag = "HttpApi";
    private static boolean sEnabled = true;

    public static void initLogger(String tag, boolean enabled) {
        if (tag != null) {
            sTag = tag;
        }
        sEnabled = enabled;
    }

    public static void d(String tag, String msg) {
        if (sEnabled) {
            Log.d(tag, "[" + sTag + "] " + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sEnabled) {
            Log.i(tag, "[" + sTag + "] " + msg);
        }
    }

    public static void e(String tag, Throwable tr) {
        if (sEnabled) {
            Log.e(tag, "[" + sTag + "] " + tr.getMessage(), tr);
        }
    }
}
