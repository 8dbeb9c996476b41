/*
 * Schedules a daily local reminder through AlarmManager at each hour in a fixed table. On each
 * alarm broadcast it re-arms that hour for the next day. If the account list is null or empty, it
 * also posts a "Login prompt" notification that opens MainActivity. Each hour gets its own
 * PendingIntent, using the hour as request code and carrying it as an extra, so alarms for
 * different hours don't replace each other. setAlarmForLocalPushNotifications arms every hour in
 * the table.
 */
package com.belrador.letterchat.receiver;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.NotificationCompat;

import com.belrador.letterchat.R;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.ui.activities.main.MainActivity;

import java.util.Calendar;

public class LocalPushAlarmReceiver extends BroadcastReceiver {
    /**
     * Hours of day (0–23) at which reminders fire; each entry gets a separate alarm.
     */
    private static final int[] LOCAL_PUSH_NOTIFY_AT_HOURS = new int[] {
      9
    };

    public static final String ACTION_LOCAL_PUSH_ALARM_BROADCAST =
            "com.belrador.receiver.action.loacal";

    public static final String EXTRA_LOCAL_PUSH_ALARM_BROADCAST_HOUR =
            "com.belrador.receiver.EXTRA_LOCAL_PUSH_ALARM_BROADCAST_HOUR";

    /**
     * Notification id; posting again with it replaces the earlier prompt instead of adding
     * another.
     */
    public final int ACTION_LOCAL_NOTIFY = 9001;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_LOCAL_PUSH_ALARM_BROADCAST.equals(intent.getAction())) {
            // -1 marks a missing extra. In that case nothing is re-armed, but the account check
            // and notification still run.
            final int alarmHour = intent.getIntExtra(
                    EXTRA_LOCAL_PUSH_ALARM_BROADCAST_HOUR, -1);
            // AlarmManager.set is one-shot, so each firing re-arms the same hour to keep the
            // reminder daily.
            if (alarmHour >= 0) {
                setAlarmForLocalPushNotification(context, alarmHour);
            }
            if (AccountCenter.getInstance().getAccountList() == null || AccountCenter.getInstance().getAccountList().size() == 0) {

                Intent pushIntent = new Intent(context, MainActivity.class);
                pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                        pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context)
                                .setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                                .setSmallIcon(R.mipmap.icon_statusbar)
                                .setAutoCancel(true)
                                .setContentTitle("Login prompt")
                                .setContentText("You may have a new message, please login to view.")
                                .setContentIntent(contentIntent);

                NotificationManager mNotificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(ACTION_LOCAL_NOTIFY, mBuilder.build());
            }
        }
    }

    private static Intent createIntentForService(Context context,
                                                 Class<?> cls, String action) {
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), cls);
        intent.setAction(action);
        return intent;
    }

    public static void setAlarmForLocalPushNotifications(Context context) {
        for (final int hour : LOCAL_PUSH_NOTIFY_AT_HOURS) {
            setAlarmForLocalPushNotification(context, hour);
        }
    }

    private static void setAlarmForLocalPushNotification(Context context,
                                                         int alarmHour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setLenient(true);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Only the hour is compared. Example with alarm hour 9: at 8:30 the target becomes 9:00
        // today; at 9:00 or 9:40 the day moves forward, giving 9:00 tomorrow.
        if (hour >= alarmHour) {
            // notification time (hour) has passed, set to next day
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, alarmHour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so cancel runs only
        // if an alarm for this hour was set before.
        PendingIntent existed = createPendingIntentForLocalPush(context,
                alarmHour, PendingIntent.FLAG_NO_CREATE);
        if (existed != null) {
            alarmManager.cancel(existed);
        }

        alarmManager.set(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                createPendingIntentForLocalPush(context, alarmHour,
                        PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private static PendingIntent createPendingIntentForLocalPush(
            Context context, int alarmHour, int flags) {
        // PendingIntent identity depends on the action and the request code (the hour); the extra
        // is not part of the match, so the same hour always maps to the same PendingIntent.
        Intent intent = new Intent(ACTION_LOCAL_PUSH_ALARM_BROADCAST)
                .putExtra(EXTRA_LOCAL_PUSH_ALARM_BROADCAST_HOUR, alarmHour);

        return PendingIntent.getBroadcast(context,
                alarmHour, intent, flags);
    }
}
