/*
 * Reads the current process name from /proc/self/cmdline. It returns null on an I/O error or an
 * empty file, and the stream is closed in every case.
 */
package com.seltarix.lockscreen.util;

import java.io.FileInputStream;

public final class ProcessUtil {

    private static final String TAG = "ProcessUtil";

    public static String getCurrentProcessName() {
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[128];
            int len = 0;
            int b;
            // Stops at the first zero byte, which ends argv[0], or at end of file (-1). At most
            // 128 bytes are kept, so a longer name is cut off.
            while ((b = in.read()) > 0 && len < buffer.length) {
                buffer[len++] = (byte) b;
            }
            if (len > 0) {
                return new String(buffer, 0, len, "UTF-8");
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {}
            }
        }
        return null;
    }

}
