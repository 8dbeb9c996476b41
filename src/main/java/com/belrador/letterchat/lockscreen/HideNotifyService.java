package com.belrador.letterchat.lockscreen;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * Hides LockScreenService's foreground notification: it goes foreground with the same
 * notification id and then stops itself, which takes that notification away while
 * LockScreenService stays in the foreground.
 */
public class HideNotifyService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LockScreenService.startNotify(this);
        stopSelf();
        return START_NOT_STICKY;
    }
}
