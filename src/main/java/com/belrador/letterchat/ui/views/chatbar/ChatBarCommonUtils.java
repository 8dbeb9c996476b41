package com.belrador.letterchat.ui.views.chatbar;

import android.os.Environment;

public class ChatBarCommonUtils {

    /**
     * True when external storage is mounted and writable.
     */
    public static boolean isSdcardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
