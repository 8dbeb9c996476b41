/*
 * Thin Android service shell that passes each lifecycle call and start command to a
 * ServiceDelegate created in onCreate.
 */
package com.bugtags.library.obfuscated;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

public class BugtagsService extends Service {
    protected ServiceDelegate serviceDelegate;

    @Override
    public void onCreate() {
        super.onCreate();
        serviceDelegate = new ServiceDelegate(this);
        serviceDelegate.onCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        serviceDelegate.onConfigurationChanged(newConfig);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serviceDelegate.onStartCommand(intent, flags, startId);

        // Not sticky: if the process is killed, the system does not recreate the service unless
        // new start intents are pending.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        serviceDelegate.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means the service accepts start commands but cannot be bound.
        return null;
    }
}
