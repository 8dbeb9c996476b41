/*
 * Reads the "stop" string extra and compares it with "y"; a null extra gives false, not an
 * exception.
 */
package com.belrador.letterchat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SlaveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String stop = intent.getStringExtra("stop");
        if ("y".equals(stop)) {
        }
    }
}
