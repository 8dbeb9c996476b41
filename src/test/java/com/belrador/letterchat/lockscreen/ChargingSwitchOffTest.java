/*
 * Turns the charge switch off through ChargeActivity's own toggle and checks that the stored
 * setting reads false. With the switch off, ChargingScreenTest's boot and plug-in sequence must
 * then start no activity.
 */
package com.belrador.letterchat.lockscreen;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.ui.activities.setting.ChargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** With the charge switch of ChargeActivity off, plugging the charger in shows nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ChargingScreenTest.Wallpaper.class, ChargingScreenTest.CurrentProcess.class},
        instrumentedPackages = "com.seltarix.lockscreen.util")
public class ChargingSwitchOffTest {

    @Test
    public void withTheSwitchOffNothingShows() throws Exception {
        TestApp.backend();
        TestApp.settle();
        ChargeActivity settings = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        // A single click flips the toggle inside the charge row, so the assertion below also
        // requires the switch to have been on before the click.
        settings.findViewById(R.id.activity_general_settings_charge).findViewById(R.id.layout_notification_item_toggle).performClick();
        assertFalse(AppContext.getInstance().commonSetting.getChargeSetting());
        assertNull(ChargingScreenTest.bootAndPlugIn());
    }
}
