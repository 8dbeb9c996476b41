package com.seltarix.lockscreen.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Tells whether an alarm clock is going off now, from the next alarm the system reports
 * (AlarmManager.getNextAlarmClock, API 21 and up). Once that alarm's time has passed the system
 * reports the following one, so the passed alarm is kept as the last one.
 */
public class AlarmMatcher {

    /**
     * An alarm counts as current from its trigger time until 10 minutes after it, while it may
     * still ring or snooze.
     */
    private static final long ALARM_RING_TIME = 10 * 60 * 1000L;

    private static long sNextAlarmTime = -1L;
    private static String sNextAlarmPkg;
    private static long sLastAlarmTime = -1L;
    private static String sLastAlarmPkg;

    public static void initArams(Context context) {
        refreshAlarm(context);
    }

    /**
     * Reads the next alarm again. An alarm read before whose time has now passed becomes the last
     * alarm.
     */
    public static synchronized void refreshAlarm(Context context) {
        long now = System.currentTimeMillis();
        if (sNextAlarmTime > 0 && sNextAlarmTime <= now) {
            sLastAlarmTime = sNextAlarmTime;
            sLastAlarmPkg = sNextAlarmPkg;
        }
        sNextAlarmTime = -1L;
        sNextAlarmPkg = null;
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            AlarmManager.AlarmClockInfo info = am != null ? am.getNextAlarmClock() : null;
            if (info != null) {
                sNextAlarmTime = info.getTriggerTime();
                PendingIntent show = info.getShowIntent();
                if (show != null) {
                    // The clock app that set the alarm.
                    sNextAlarmPkg = show.getCreatorPackage();
                }
            }
        } catch (Exception e) {
        }
    }

    public static synchronized boolean isCurrentAlarm() {
        return isRinging(sNextAlarmTime) || isRinging(sLastAlarmTime);
    }

    /**
     * The current alarm as "package@time", e.g. "com.android.deskclock@1500000000000"; the package
     * part is empty when unknown, and "" is returned when no alarm is current.
     */
    public static synchronized String alarmToString() {
        if (isRinging(sNextAlarmTime)) {
            return (sNextAlarmPkg == null ? "" : sNextAlarmPkg) + "@" + sNextAlarmTime;
        }
        if (isRinging(sLastAlarmTime)) {
            return (sLastAlarmPkg == null ? "" : sLastAlarmPkg) + "@" + sLastAlarmTime;
        }
        return "";
    }

    private static boolean isRinging(long alarmTime) {
        long now = System.currentTimeMillis();
        return alarmTime > 0 && now >= alarmTime && now - alarmTime < ALARM_RING_TIME;
    }
}
