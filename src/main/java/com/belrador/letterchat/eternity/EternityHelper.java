package com.belrador.letterchat.eternity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Keeps the ":per" and ":ast" processes paired: each one, when it starts, starts the other's
 * service. The main process only records the config (the app starts PermanentService itself).
 * No native watcher is forked.
 */
public class EternityHelper {
    private static final EternityHelper mInstance = new EternityHelper();

    private Config mConfig;

    public static EternityHelper getInstance() {
        return mInstance;
    }

    private EternityHelper() {
    }

    /**
     * Called from attachBaseContext in every process of the app.
     */
    public void initPst(Context base, Config config) {
        mConfig = config;
        if (base == null || config == null) {
            return;
        }
        String process = getProcessName();
        if (process == null) {
            return;
        }
        if (process.equals(config.persistentProcessName)) {
            startService(base, config.packageName, config.assistantServiceName);
        } else if (process.equals(config.assistantProcessName)) {
            startService(base, config.packageName, config.persistentServiceName);
        }
    }

    private static void startService(Context context, String packageName, String serviceName) {
        if (serviceName == null) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, serviceName));
            context.startService(intent);
        } catch (Exception e) {
            // a background start may be refused; the other process retries when it starts
        }
    }

    /**
     * Name of the current process from /proc/self/cmdline, null if it cannot be read.
     */
    static String getProcessName() {
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[256];
            int len = in.read(buffer);
            if (len <= 0) {
                return null;
            }
            int end = 0;
            while (end < len && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end, "UTF-8").trim();
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
