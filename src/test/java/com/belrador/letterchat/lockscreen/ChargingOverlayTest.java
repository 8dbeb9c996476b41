/*
 * Checks the charging screen when the app may draw over other apps. The overlay settings page is
 * made resolvable and the permission is granted. Plugging in after boot must then start no
 * activity but LockScreenFloatViewService. After that service runs and the screen turns on, its
 * window views must show the 57% battery level and a non-empty ad title. It reuses
 * ChargingScreenTest's shadows and its bootAndPlugIn sequence.
 */
package com.belrador.letterchat.lockscreen;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.seltarix.lockscreen.service.LockScreenFloatViewService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Where drawing over other apps is allowed, the charging screen is the LockScreenFloatViewService overlay, with its ad. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ChargingScreenTest.Wallpaper.class, ChargingScreenTest.CurrentProcess.class},
        instrumentedPackages = "com.seltarix.lockscreen.util")
public class ChargingOverlayTest {

    @Test
    public void powerConnectedShowsTheOverlayWithTheBatteryLevel() throws Exception {
        TestApp.backend();
        TestApp.settle();
        Application app = RuntimeEnvironment.getApplication();
        // the device's Settings app has the overlay page, and the user allowed the app there
        ActivityInfo page = new ActivityInfo();
        page.packageName = "com.android.settings";
        page.name = "com.android.settings.OverlaySettingsActivity";
        page.exported = true;
        ResolveInfo resolved = new ResolveInfo();
        resolved.activityInfo = page;
        // The page is registered for the package's own MANAGE_OVERLAY_PERMISSION intent, so a
        // lookup of exactly that intent resolves to it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                Uri.fromParts("package", app.getPackageName(), null)), resolved);
        ShadowSettings.setCanDrawOverlays(true);

        // Null means no activity was started on plug-in, which this test requires in place of the
        // charging activity.
        assertNull(ChargingScreenTest.bootAndPlugIn());
        Intent overlay = null;
        // Drains the recorded service starts and keeps the last one for
        // LockScreenFloatViewService.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            overlay = started.getComponent().getClassName().equals(LockScreenFloatViewService.class.getName()) ? started : overlay;
        }
        assertNotNull("no overlay started", overlay);
        Robolectric.buildService(LockScreenFloatViewService.class, overlay).create().startCommand(0, 1);
        // Lets the service's posted work run so that its views are added before the screen-on
        // broadcast.
        TestApp.run(500);
        // the screen turns on over the overlay, which loads its ad
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestApp.run(1000);
        TextView level = null;
        TextView ad = null;
        // The views sit in windows added to the window manager, not in an activity, so each window
        // is searched; the first match of each id is kept.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            level = level == null ? (TextView) window.findViewById(R.id.battery_percent_2) : level;
            ad = ad == null ? (TextView) window.findViewById(R.id.native_title) : ad;
        }
        assertNotNull("no lock screen in the overlay", level);
        // 57% follows from the sticky battery broadcast in bootAndPlugIn: level 57 on scale 100.
        assertEquals("57%", level.getText().toString());
        // the MoPub native ad of the lock screen, made by its stand-in from the request
        assertNotNull("no ad on the lock screen", ad);
        assertTrue(ad.getText().length() > 0);
    }
}
