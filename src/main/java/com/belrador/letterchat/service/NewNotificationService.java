/*
 * Started service that acts only when the account list is null or empty. In that case it opens
 * MainActivity right away, posts a "Login prompt" notification that reopens it when tapped, and
 * arms the daily local reminder alarms. With one or more accounts it does nothing. It returns
 * START_NOT_STICKY, so the system does not recreate it after killing it.
 */
package com.belrador.letterchat.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.belrador.letterchat.R;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.receiver.LocalPushAlarmReceiver;
import com.belrador.letterchat.ui.activities.main.MainActivity;

public class NewNotificationService extends Service {

    public static final String ACTION_SHOW_LOCAL_PUSH_NOTIFICATIONS =
            "com.belrador.receiver.push.local";
    @Override
    public IBinder onBind(Intent paramIntent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Same id, 9001, as LocalPushAlarmReceiver's notification, so a prompt from either source
     * replaces the other rather than stacking.
     */
    public final int ACTION_LOCAL_NOTIFY = 9001;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (AccountCenter.getInstance().getAccountList() == null || AccountCenter.getInstance().getAccountList().size() == 0 ) {

            // One intent serves both the immediate launch and the tap target.
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
            Intent pushIntent = new Intent(this, MainActivity.class);
            pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(pushIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this target and
            // refreshes its contents on each call.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, pushIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                            .setSmallIcon(R.mipmap.icon_statusbar)
                            .setAutoCancel(true)
                            .setContentTitle("Login prompt")
                            .setContentText("You may have a new message, please login to view.")
                            .setContentIntent(contentIntent);

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(ACTION_LOCAL_NOTIFY, mBuilder.build());


            // Reminder alarms are armed only in the no-account branch.
            LocalPushAlarmReceiver.setAlarmForLocalPushNotifications(this);
        }
        return START_NOT_STICKY;
    }

}
