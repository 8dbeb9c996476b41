/*
 * Starts LockScreenService whenever this receiver gets a broadcast; the intent's action is never
 * checked, so any broadcast delivered here triggers it.
 */
package com.belrador.letterchat.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootStartupReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, LockScreenService.class);
        context.startService(i);
    }
}
