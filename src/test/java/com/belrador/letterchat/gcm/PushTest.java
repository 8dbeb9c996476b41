/*
 * Drives new-mail push handling end to end. A form-POST helper talks to the debug backend as
 * another mail client would. One test sends a mail to a signed-in account, wraps its ids in the
 * nested GCM payload, and runs CMGcmListenerService while the app is reported as a background
 * process. It then fires the notification's Archive action and polls the backend until the thread
 * is archived. The other test lets MainActivity start the registration service, runs that service
 * and waits for a device id in commonSetting.
 */
package com.belrador.letterchat.gcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.ui.activities.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A GCM push of a new mail, its notification and the notification's Archive action. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** A form POST to the backend stand-in, as another mail client would make it; returns "data" if it is an object. */
    static JSONObject call(String path, String... kv) throws Exception {
        // kv alternates names and values, so i steps by 2 and only values are URL-encoded; for
        // example ("token", "a b") becomes token=a+b.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // The host comes from the system property letterchat.debug.host, and every path sits under
        // /2.0.debug.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("letterchat.debug.host")
                + "/2.0.debug" + path).openConnection();
        // With output enabled, HttpURLConnection sends the request as a POST once the body stream
        // is opened.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream; the > 0 test ends the loop on that.
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        JSONObject reply = JSON.parseObject(bytes.toString("UTF-8"));
        // Any reply whose context.status is not 0 fails the test at once, with the whole reply as
        // the message.
        assertEquals(reply.toJSONString(), 0, reply.getJSONObject("context").getIntValue("status"));
        // data may come as a JSON string to parse again or as an embedded value. Both end up
        // parsed, and anything that is not an object, such as an array, makes call return null.
        Object data = reply.get("data") instanceof String ? JSON.parse(reply.getString("data")) : reply.get("data");
        return data instanceof JSONObject ? (JSONObject) data : null;
    }

    /**
     * Uses the same list query as the recipient's lookup below; if data is not an object,
     * getJSONArray is called on null and throws.
     */
    private static int threadsIn(CMAccount account, String folder) throws Exception {
        return call("/threads/list", "token", account.cmToken, "virtual_folder", folder, "actionType", "Newer",
                "maxCount", "10", "opt", "1").getJSONArray("threads").size();
    }

    @Test
    public void newMailPushPostsANotificationWhoseArchiveArchivesTheMail() throws Exception {
        CMAccount bob = TestApp.signIn("bob@example.org");
        // The sender is registered directly on the backend, not signed into the app, so only the
        // recipient's account is in the app.
        String ann = call("/register", "email_address", "ann@example.org", "provider", "gmail",
                "token", "code-ann@example.org", "timezone", "UTC").getString("token");
        call("/messages/send", "token", ann, "msgType", "new", "ids", "{}",
                "meta", "{\"to\":{\"bob@example.org\":\"Bob\"},\"subject\":\"Lunch\",\"parts\":[\"Noon?\"]}");
        // The first thread listed in the recipient's All: folder supplies the thread and message
        // ids that the push refers to.
        JSONObject thread = call("/threads/list", "token", bob.cmToken, "virtual_folder", "All:", "actionType", "Newer",
                "maxCount", "10", "opt", "1").getJSONArray("threads").getJSONObject(0);

        // the app is in the background, as when a push arrives on a device
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                AppContext.getInstance().getPackageName(), 1, null);
        // IMPORTANCE_CACHED makes the shadowed ActivityManager report this package's process as a
        // cached background process.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) AppContext.getInstance().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));

        JSONObject model = new JSONObject();
        model.put("email", "bob@example.org");
        model.put("threadId", thread.getString("thread_id"));
        model.put("msgId", thread.getString("message_id"));
        model.put("folder", "All:");
        model.put("notificationId", "1");
        model.put("type", "1");
        model.put("title", "ann@example.org");
        model.put("message", "Noon?");
        model.put("fromAddress", "ann@example.org");
        JSONObject gcm = new JSONObject();
        // The payload is serialized at three levels: the model under new_msg, that under GCM, and
        // that as the "default" extra. Each level is therefore text that must be parsed again.
        gcm.put("new_msg", model.toJSONString());
        JSONObject wrap = new JSONObject();
        wrap.put("GCM", gcm.toJSONString());
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("from", "gcm-sender");
        push.putExtra("default", wrap.toJSONString());
        // startCommand(0, 1) delivers the intent with no flags as start id 1.
        Robolectric.buildService(CMGcmListenerService.class, push).create().startCommand(0, 1);

        final NotificationManager manager = (NotificationManager) AppContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        TestApp.runUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Notification.Action archive = null;
        // A notification without actions becomes an empty array, so the assertion reports the
        // missing Archive action instead of a NullPointerException. If several actions are titled
        // Archive, the last one wins.
        for (Notification.Action action : notification.actions != null ? notification.actions : new Notification.Action[0]) {
            archive = "Archive".contentEquals(action.title) ? action : archive;
        }
        assertNotNull("no Archive action", archive);

        // Sending the PendingIntent runs the app's archive handling; success is then judged by the
        // backend's folder listing, not by local state.
        archive.actionIntent.send();
        TestApp.runUntil(() -> threadsIn(bob, "FOLDER:Archive") == 1);
        assertEquals(1, threadsIn(bob, "FOLDER:Archive"));
    }

    @Test
    public void mainRegistersTheDeviceWithItsPushToken() throws Exception {
        TestApp.signIn("eve@example.org");
        // setup() runs create, start and resume, and the services started along the way are
        // recorded by Robolectric.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent registration = null;
        // Drains every recorded service start and keeps the last one naming the registration
        // service.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            registration = started.getComponent().getClassName().equals(CMGcmRegistrationIntentService.class.getName()) ? started : registration;
        }
        assertNotNull("MainActivity started no registration", registration);
        // A recorded start does not run the service, so the intent is replayed into a built
        // IntentService.
        Robolectric.buildIntentService(CMGcmRegistrationIntentService.class, registration).create().startCommand(0, 1);
        TestApp.runUntil(() -> AppContext.getInstance().commonSetting.getDeviceID() != null);
        // the stand-in handed out the id for this push token
        assertNotNull(AppContext.getInstance().commonSetting.getDeviceID());
    }
}
