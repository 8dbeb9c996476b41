package com.belrador.letterchat.lockscreen;

import android.app.Application;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.graphics.Canvas;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.seltarix.lockscreen.activity.MobileChargingActivity;
import com.seltarix.lockscreen.fullscreen.FullScreenCallBack;
import com.seltarix.lockscreen.fullscreen.FullScreenDetector;
import com.seltarix.lockscreen.util.ProcessUtil;
import com.belrador.letterchat.ad.ADManager;
import com.belrador.letterchat.ad.ADUnitEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After a boot, a charger plugged in shows the charging screen with the clock and the battery level; a swipe unlocks it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ChargingScreenTest.Wallpaper.class, ChargingScreenTest.CurrentProcess.class},
        instrumentedPackages = "com.seltarix.lockscreen.util")
public class ChargingScreenTest {

    /**
     * Robolectric 4.18.1's own WallpaperManager shadow names an SDK 36 class and fails on SDK 35; the device's
     * wallpaper here is a plain screen-sized picture.
     */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        @Implementation
        protected Drawable getDrawable() {
            Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.DKGRAY);
            return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
        }
    }

    /** On the host /proc/self/cmdline names the JVM; the process is the one Android reports. */
    @Implements(ProcessUtil.class)
    public static class CurrentProcess {
        @Implementation
        public static String getCurrentProcessName() {
            return Application.getProcessName();
        }
    }

    /** A boot on a charging battery at 57 %, then the charger plugged in: what the app starts to show, or null. */
    static Intent bootAndPlugIn() throws Exception {
        TestApp.runUntil(() -> ADManager.getInstance().getAdUnit(ADUnitEnum.ADUnit_LockScreen) != null);
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = null;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            service = started.getComponent().getClassName().equals(LockScreenService.class.getName()) ? started : service;
        }
        assertNotNull("the boot started no LockScreenService", service);
        Robolectric.buildService(LockScreenService.class, service).create().startCommand(0, 1);

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        // the helper asks the fullscreen detector first; the host lays out no status bar, so it answers as a device over
        // its home screen does
        ReflectionHelpers.callStaticMethod(FullScreenDetector.class, "onFullScreenDetected",
                ReflectionHelpers.ClassParameter.from(int.class, FullScreenCallBack.TYPE_NOT_FULLSCREEN));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void powerConnectedShowsTheChargingScreenUntilASwipeUnlocksIt() throws Exception {
        TestApp.backend();
        TestApp.settle();
        Application app = RuntimeEnvironment.getApplication();
        Intent shown = bootAndPlugIn();
        assertNotNull("nothing shown on power connected", shown);
        assertEquals(MobileChargingActivity.class.getName(), shown.getComponent().getClassName());
        ActivityController<MobileChargingActivity> charging = Robolectric.buildActivity(MobileChargingActivity.class, shown).setup();
        TestApp.run(500);
        TextView clock = charging.get().findViewById(R.id.hour_minute);
        assertEquals(new SimpleDateFormat(app.getString(DateFormat.is24HourFormat(app) ? R.string.date_hour_minute : R.string.date_hour_minute_12)).format(new Date()),
                clock.getText().toString());
        TextView level = charging.get().findViewById(R.id.battery_percent_2);
        assertEquals("57%", level.getText().toString());
        // both are laid out on the screen, not below it
        for (View shownView : new View[] {clock, level}) {
            int[] at = new int[2];
            shownView.getLocationInWindow(at);
            assertTrue(shownView.getHeight() > 0 && at[1] + shownView.getHeight() <= charging.get().getWindow().getDecorView().getHeight());
        }

        // a swipe to the right unlocks: the pager settles on its empty page while the screen is drawn
        View pager = charging.get().findViewById(com.seltarix.lockscreen.R.id.main_float_viewPager_id);
        int y = pager.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 10; x <= pager.getWidth() * 3 / 4; x += 20) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, pager.getWidth() * 3 / 4, y, 0));
        View screen = charging.get().getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 100 && !charging.get().isFinishing(); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
        assertTrue(charging.get().isFinishing());
    }
}
