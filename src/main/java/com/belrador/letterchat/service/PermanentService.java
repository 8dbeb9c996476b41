/*
 * Started service that, on each start, arms the daily local reminder alarms and, below SDK 25,
 * runs itself in the foreground. On SDK 18–24 it goes foreground with a blank minimum-priority
 * notification and then starts InnerService. On the first start of each service instance it also
 * schedules a one-shot broadcast alarm with a tracker action, ten minutes ahead.
 */
package com.belrador.letterchat.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.belrador.letterchat.R;
import com.belrador.letterchat.receiver.LocalPushAlarmReceiver;

import java.util.concurrent.TimeUnit;

public class PermanentService extends Service {

    private static final long EVENT_INITIATIVE_INTERVAL = 10L;
    /**
     * 10 minutes converts to 600,000 ms.
     */
    private static final long EVENT_INITIATIVE_INTERVAL_MILLIS =
            TimeUnit.MINUTES.toMillis(EVENT_INITIATIVE_INTERVAL);
    @Override
    public IBinder onBind(Intent paramIntent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Per-instance flag, so a recreated service counts as cold again and reschedules the tracker
     * alarm.
     */
    private boolean mColdStart = true;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Below 18 an empty Notification is used; from 25 up startForeground is not called. Both
        // branches use foreground id 100.
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(100, new Notification());
        } else if(Build.VERSION.SDK_INT < 25){
            // run in the foreground with a minimal-priority notification, then start InnerService
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle("");
            builder.setContentText("");
            builder.setPriority(Notification.PRIORITY_MIN);
            Notification notification = builder.build();
            startForeground(100, notification);
            Intent innerIntent = new Intent();
            innerIntent.setClass(this.getApplicationContext(), InnerService.class);
            this.startService(innerIntent);
        }

        if (mColdStart) {
            resetNextAlarmReport();
            mColdStart = false;
        }

        LocalPushAlarmReceiver.setAlarmForLocalPushNotifications(getApplicationContext());

        // Returns the base Service result, START_STICKY for any current target SDK, which lets the
        // system recreate the service after killing it.
        return super.onStartCommand(intent, flags, startId);

    }


    private void resetNextAlarmReport() {
        startNextAlarmIntent(this,
                System.currentTimeMillis() + EVENT_INITIATIVE_INTERVAL_MILLIS);
    }

    private void startNextAlarmIntent(Context context, long triggerAtMillis) {
        // Request code 0 and FLAG_UPDATE_CURRENT make each call yield the same PendingIntent, so
        // at most one tracker alarm is pending.
        Intent intent = new Intent("com.com.belrador.letterchat.tracker");
        PendingIntent sender =
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The pending alarm is cancelled first, then set anew; a trigger time of 0 therefore only
        // cancels.
        am.cancel(sender);
        if (triggerAtMillis != 0) {
            am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, sender);
        }
    }
}
