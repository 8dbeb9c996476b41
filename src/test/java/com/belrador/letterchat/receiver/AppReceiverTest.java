/*
 * Checks that a package-added broadcast sent to AppReceiver makes the app send a mail.other_list
 * event whose value lists the installed package with its label. The test installs a package record
 * in Robolectric's package manager and fires the broadcast at the receiver class directly. It then
 * polls the events the backend has received until one with that id appears.
 */
package com.belrador.letterchat.receiver;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.belrador.letterchat.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.MailBackend;
import backend.Received;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A package broadcast makes AppReceiver report the installed mail app to PING_EVENT. */
@RunWith(RobolectricTestRunner.class)
public class AppReceiverTest {

    /**
     * Scans the events the backend has received so far and returns the value of the first
     * mail.other_list event, or null while none has arrived; runUntil is given this as its wait
     * condition, so null means keep waiting.
     */
    private static String reported(MailBackend backend) {
        for (JSONObject e : Received.events(backend)) {
            if ("mail.other_list".equals(e.getString("event_id"))) {
                return e.getString("event_value");
            }
        }
        return null;
    }

    @Test
    public void anInstalledMailAppIsReported() throws Exception {
        final MailBackend backend = TestApp.backend();
        TestApp.settle();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo k9 = new PackageInfo();
        k9.packageName = "com.fsck.k9";
        // The label is set as nonLocalizedLabel, so the package manager can return it without a
        // string resource; the assertion expects the package name paired with exactly this label.
        k9.applicationInfo = new ApplicationInfo();
        k9.applicationInfo.packageName = k9.packageName;
        k9.applicationInfo.nonLocalizedLabel = "K-9 Mail";
        shadowOf(app.getPackageManager()).installPackage(k9);

        // Robolectric leaves the <data android:scheme="package"/> out of manifest filters, so the broadcast names the receiver
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.fsck.k9")).setClass(app, AppReceiver.class));
        TestApp.runUntil(() -> reported(backend) != null);
        String value = reported(backend);
        // The failure message is the raw value, so a failed run shows what was reported; the check
        // is a substring match on one JSON pair, so other packages in the same value don't break
        // it.
        assertTrue(String.valueOf(value), value != null && value.contains("\"com.fsck.k9\":\"K-9 Mail\""));
    }
}
