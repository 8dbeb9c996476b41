/*
 * Verifies the local-push alarm armed when the launcher starts: it must be set for 09:00, sit
 * beside the daily-suggestion alarm, and post the login prompt only while no account exists.
 * Alarms are found by the action or component saved in their PendingIntent and fired through
 * ShadowAlarmManager. The main looper is idled after each firing so the receiver's work runs
 * before notifications are read.
 */
package com.belrador.letterchat.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;

import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.gcm.CMDailySuggestionService;
import com.belrador.letterchat.ui.activities.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 09:00 alarm set at the start reminds to log in while no account exists. */
@RunWith(RobolectricTestRunner.class)
public class LocalPushAlarmTest {

    /**
     * Returns the first scheduled alarm whose saved intent carries the local-push action, or null
     * if none is armed; it is called again after the first firing to find the alarm armed for the
     * next day.
     */
    private static ShadowAlarmManager.ScheduledAlarm nineOClock() {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if (LocalPushAlarmReceiver.ACTION_LOCAL_PUSH_ALARM_BROADCAST.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void nineOClockAlarmPromptsOnlyWhileThereIsNoAccount() throws Exception {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        TestApp.settle();
        ShadowAlarmManager.ScheduledAlarm alarm = nineOClock();
        assertNotNull(alarm);
        Calendar at = Calendar.getInstance();
        // triggerAtTime is in epoch milliseconds; reading it through a Calendar in the default
        // time zone checks the wall-clock hour and minute whatever the date.
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));

        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // the start arms the daily suggestion too
        boolean daily = false;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            ComponentName target = shadowOf(a.operation).getSavedIntent().getComponent();
            // Alarms aimed at an explicit component are matched by class name; alarms with only an
            // action, such as the local push, have a null component and are skipped.
            daily |= target != null && target.getClassName().equals(CMDailySuggestionService.class.getName());
        }
        assertTrue(daily);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(am).fireAlarm(alarm);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // 9001 is the id the prompt is expected under; a null here means no prompt was posted.
        Notification prompt = shadowOf(nm).getNotification(9001);
        assertNotNull(prompt);
        assertEquals("Login prompt", shadowOf(prompt).getContentTitle().toString());

        // re-armed for the next day; with an account it stays quiet
        TestApp.signIn("carl@example.org");
        // Clearing notifications first means the isEmpty check below sees only what the second
        // firing posts, not the earlier prompt.
        nm.cancelAll();
        alarm = nineOClock();
        assertNotNull(alarm);
        shadowOf(am).fireAlarm(alarm);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
