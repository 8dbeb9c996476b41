package com.belrador.letterchat.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered at runtime for TIME_TICK while the lock screen is on. Each minute it starts
 * LockScreenService again, so a service the system stopped comes back.
 */
public class TimeTickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            Intent i = new Intent(context, LockScreenService.class);
            context.startService(i);
        }
    }
}
