package com.belrador.letterchat.gcm;

import android.app.AlarmManager;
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
import com.belrador.letterchat.data.store.MessageDao;
import com.belrador.letterchat.ui.activities.main.MainActivity;
import com.belrador.letterchat.utils.ThreadPool;


/**
 * Daily suggestion: a day after the app was last opened, a notification suggests reading the
 * unread mail, if there is any.
 */
public class CMDailySuggestionService extends Service {

    private static final int NOTIFY_ID = 9002;

    /**
     * Called on every launch. The same PendingIntent replaces the pending alarm, so it fires one
     * day after the latest launch and then daily.
     */
    public static void registerAlarm(Context context) {
        Intent intent = new Intent(context, CMDailySuggestionService.class);
        PendingIntent pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            am.cancel(pi);
            am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                    AlarmManager.INTERVAL_DAY, pi);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                if (AccountCenter.getInstance().hasAccount()) {
                    int unread = MessageDao.getUnreadCountOfAccount(null, null);
                    if (unread > 0) {
                        showSuggestion(unread);
                    }
                }
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    private void showSuggestion(int unread) {
        Intent pushIntent = new Intent(this, MainActivity.class);
        pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFY_ID, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String text = getResources().getQuantityString(R.plurals.daily_unread, unread, unread);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                .setSmallIcon(R.mipmap.icon_statusbar)
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(contentIntent);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(NOTIFY_ID, builder.build());
        }
    }
}
