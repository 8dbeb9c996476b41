/*
 * Opens General settings from the Me tab, then the badge-count screen and the charge screen, flips
 * each switch and checks that commonSetting follows. Each check compares against the value read
 * just before the click, so it holds whichever way the setting starts. The charge screen is built
 * a second time without an intent to show that the stored value is what its switch reads when
 * created.
 */
package com.belrador.letterchat.ui.activities.setting;

import android.view.View;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.ad.ADManager;
import com.belrador.letterchat.ad.ADUnitEnum;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.ui.activities.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.belrador.letterchat.TestApp.next;
import static com.belrador.letterchat.ui.activities.me.NotificationSettingsTest.meTab;
import static com.belrador.letterchat.ui.activities.setting.GeneralSettingsTest.open;
import static com.belrador.letterchat.ui.activities.setting.GeneralSettingsTest.toggle;
import static org.junit.Assert.assertEquals;

/** The badge count and the charge switch. */
@RunWith(RobolectricTestRunner.class)
public class BadgeChargeTest {

    @Test
    public void badgeAndChargeSettingsHold() throws Exception {
        TestApp.signIn("bea@example.org");
        MainActivity main = meTab();
        // The charge row's visibility is asserted only after this lock-screen ad unit is present.
        TestApp.runUntil(() -> ADManager.getInstance().getAdUnit(ADUnitEnum.ADUnit_LockScreen) != null);
        GeneralSettingsActivity general = open(main);
        general.findViewById(R.id.activity_general_settings_badge_count).performClick();
        // next returns the intent that the settings screen started on the click, and
        // BadgeSettingActivity is built from it.
        BadgeSettingActivity badge = Robolectric.buildActivity(BadgeSettingActivity.class, next(general, BadgeSettingActivity.class)).setup().get();
        boolean wasOn = AppContext.getInstance().commonSetting.getUnreadSwitch();
        // toggle looks up the row first and then the ToggleView inside it, since every row's
        // switch shares one id.
        toggle(badge, R.id.activity_badge_settings_switch).performClick();
        assertEquals(!wasOn, AppContext.getInstance().commonSetting.getUnreadSwitch());

        View charge = general.findViewById(R.id.activity_general_settings_charge);
        assertEquals(View.VISIBLE, charge.getVisibility());
        charge.performClick();
        ChargeActivity chargeScreen = Robolectric.buildActivity(ChargeActivity.class, next(general, ChargeActivity.class)).setup().get();
        boolean chargeWasOn = AppContext.getInstance().commonSetting.getChargeSetting();
        // ChargeActivity reuses the charge row id from General settings for its own switch row.
        toggle(chargeScreen, R.id.activity_general_settings_charge).performClick();
        assertEquals(!chargeWasOn, AppContext.getInstance().commonSetting.getChargeSetting());
        // A freshly built ChargeActivity must show the flipped value, so the change was stored and
        // not only drawn.
        assertEquals(!chargeWasOn, toggle(Robolectric.buildActivity(ChargeActivity.class).setup().get(),
                R.id.activity_general_settings_charge).isChecked());
    }
}
