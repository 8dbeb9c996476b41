package com.belrador.letterchat.eternity;

import android.content.Context;

/**
 * Daemon entry for versions before Lollipop. Only the context and the action the daemon would send
 * are recorded; no native process is started.
 */
public class DaemonMain {
    private static Context sContext;
    private static String sAction;

    public static void init(Context context, String action) {
        sContext = context;
        sAction = action;
    }
}
