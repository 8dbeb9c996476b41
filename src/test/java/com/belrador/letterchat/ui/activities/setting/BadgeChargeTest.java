package com.belrador.letterchat.ui.activities.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.ad.ADManager;
import com.belrador.letterchat.ad.ADUnitEnum;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.model.EmailFolderModel;
import com.belrador.letterchat.ui.activities.main.MainActivity;
import com.belrador.letterchat.ui.activities.me.AccountListActivity;
import com.belrador.letterchat.ui.activities.me.SyncFolderSettingActivity;
import com.belrador.letterchat.ui.activities.setting.datasaving.DataSavingActivity;
import com.belrador.letterchat.ui.layout.ToggleView;
import com.common.lib.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static com.belrador.letterchat.ui.activities.me.NotificationSettingsTest.held;
import static com.belrador.letterchat.ui.activities.me.NotificationSettingsTest.meTab;
import static com.belrador.letterchat.ui.activities.me.NotificationSettingsTest.next;
import static com.belrador.letterchat.ui.activities.setting.GeneralSettingsTest.open;
import static com.belrador.letterchat.ui.activities.setting.GeneralSettingsTest.toggle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: the badge count and the charge switch. */
@RunWith(RobolectricTestRunner.class)
public class BadgeChargeTest {

    @Test
    public void badgeAndChargeSettingsHold() throws Exception {
        TestApp.signIn("bea@example.org");
        MainActivity main = meTab();
        TestApp.runUntil(() -> ADManager.getInstance().getAdUnit(ADUnitEnum.ADUnit_LockScreen) != null);
        GeneralSettingsActivity general = open(main);
        general.findViewById(R.id.activity_general_settings_badge_count).performClick();
        BadgeSettingActivity badge = Robolectric.buildActivity(BadgeSettingActivity.class, next(general, BadgeSettingActivity.class)).setup().get();
        boolean wasOn = AppContext.getInstance().commonSetting.getUnreadSwitch();
        toggle(badge, R.id.activity_badge_settings_switch).performClick();
        assertEquals(!wasOn, AppContext.getInstance().commonSetting.getUnreadSwitch());

        View charge = general.findViewById(R.id.activity_general_settings_charge);
        assertEquals(View.VISIBLE, charge.getVisibility());
        charge.performClick();
        ChargeActivity chargeScreen = Robolectric.buildActivity(ChargeActivity.class, next(general, ChargeActivity.class)).setup().get();
        boolean chargeWasOn = AppContext.getInstance().commonSetting.getChargeSetting();
        toggle(chargeScreen, R.id.activity_general_settings_charge).performClick();
        assertEquals(!chargeWasOn, AppContext.getInstance().commonSetting.getChargeSetting());
        assertEquals(!chargeWasOn, toggle(Robolectric.buildActivity(ChargeActivity.class).setup().get(),
                R.id.activity_general_settings_charge).isChecked());
    }
}
