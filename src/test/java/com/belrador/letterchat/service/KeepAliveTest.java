/*
 * Follows the keep-alive chain from app start to analytics upload. The application asks to start
 * PermanentService, the service arms an alarm with the tracker action, and firing that alarm sends
 * queued analytics events to the backend as one event ping. It then checks that the alarm is armed
 * again at least half an hour after the test began.
 */
package com.belrador.letterchat.service;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.manager.AnalyticsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import backend.MailBackend;
import backend.Received;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The keep-alive service the app starts arms the tracker alarm, whose heartbeat carries the events to PING_EVENT. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

    /**
     * Returns the first scheduled alarm whose PendingIntent's saved intent has the given action,
     * or null; alarms without a PendingIntent operation are skipped before their intent is read.
     */
    static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if (a.operation != null && action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    private static boolean sent(MailBackend backend, String eventId) {
        for (JSONObject e : Received.events(backend)) {
            if (eventId.equals(e.getString("event_id"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theStartedServiceArmsTheTrackerWhoseHeartbeatCarriesTheEvents() throws Exception {
        final MailBackend backend = TestApp.backend();
        TestApp.settle();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric only records the service the app asked to start, so the intent is taken from
        // the shadow and the service is then created and started by hand with buildService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PermanentService.class.getName(), started.getComponent().getClassName());
        // Taken before the service starts, so the first tracker trigger must lie at least 10 * 60
        // * 1000 = 600,000 ms after this moment.
        long now = System.currentTimeMillis();
        Robolectric.buildService(PermanentService.class, started).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm tracker = alarm("com.com.belrador.letterchat.tracker");
        assertNotNull(tracker);
        assertTrue(tracker.triggerAtTime >= now + 10 * 60 * 1000L);

        AnalyticsManager.getInstance().postEvent("app.end");
        // The event-ping count is read before firing, so the assertion below can require exactly
        // one more ping, and that ping carries the queued app.end event.
        long pings = Received.pings(backend, "event");
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(tracker);
        TestApp.runUntil(() -> sent(backend, "app.end"));
        assertTrue(sent(backend, "app.end"));
        assertEquals(pings + 1, Received.pings(backend, "event"));
        // the next heartbeat is half an hour out
        TestApp.runUntil(() -> alarm("com.com.belrador.letterchat.tracker") != null);
        // Measured from the same start time: 30 * 60 * 1000 = 1,800,000 ms, so the re-armed
        // heartbeat must lie at least half an hour after the test began.
        assertTrue(alarm("com.com.belrador.letterchat.tracker").triggerAtTime >= now + 30 * 60 * 1000L);
    }
}
