/*
 * Presents general app settings: three toggle rows for speaker, sent mails shown in the inbox, and
 * night mode, plus rows that open other screens or a language picker. findViewById binds and
 * labels the views, sending toggles to onChecked and taps to onClick, and initData then loads the
 * toggles from AppContext's commonSetting. Toggle changes are saved to commonSetting. Night mode
 * and language changes are also sent out through AppContext.getBroadcast().
 */
package com.belrador.letterchat.ui.activities.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.common.lib.dialog.AlertDialog;
import com.common.lib.dialog.ListDialog;
import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.belrador.letterchat.R;
import com.belrador.letterchat.ad.ADManager;
import com.belrador.letterchat.ad.ADUnit;
import com.belrador.letterchat.ad.ADUnitEnum;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.manager.InternationalManager;
import com.belrador.letterchat.ui.activities.me.SettingGuide;
import com.belrador.letterchat.ui.activities.me.layout.NotificationItemLayout;
import com.belrador.letterchat.ui.activities.me.layout.SettingItemLayout;
import com.belrador.letterchat.ui.activities.setting.datasaving.DataSavingActivity;
import com.belrador.letterchat.ui.layout.ToggleView;

import java.util.Locale;

public class GeneralSettingsActivity extends BaseActivity implements ToggleView.OnToggleCheckedListener, View.OnClickListener {

    private NotificationItemLayout nightLayout;
    private TextView syncFolderView ;
    private TextView badgeView;
    private TextView dataSavingView;
    private SettingItemLayout languageItem;
    private SettingItemLayout chargeItem;
    private SettingItemLayout notificationAction;
    private NotificationItemLayout speakerSetting;
    private NotificationItemLayout sentMailsSetting;

    /**
     * Starts this screen from any Context with a plain Intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, GeneralSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_general_settings;
    }

    @Override
    protected void initBundleExtra() {

    }

    @Override
    protected void initTitle(NavBarView navBar) {
        navBar.setTitle(getString(R.string.others_General_Settings));
        setBackPressed();
    }

    @Override
    protected void findViewById() {
        syncFolderView = findView(R.id.fragment_me_manage_sync_folder);
        badgeView = findView(R.id.activity_general_settings_badge_count);
        nightLayout = findView(R.id.activity_general_settings_night);
        notificationAction = findView(R.id.activity_general_settings_notification_action);
        languageItem = findView(R.id.activity_general_settings_language);
        chargeItem = findView(R.id.activity_general_settings_charge);
        speakerSetting = (NotificationItemLayout) findViewById(R.id.activity_general_settings_speakerSetting);
        sentMailsSetting = (NotificationItemLayout) findViewById(R.id.activity_general_settings_sentEmailSetting);
        dataSavingView = (TextView) findViewById(R.id.fragment_me_manage_flow);


        speakerSetting.setLabel(getString(R.string.setting_turn_off_speaker));
        speakerSetting.setToggleResId(R.mipmap.toggle_on, R.mipmap.toggle_off);
        sentMailsSetting.setLabel(getString(R.string.setting_sent_emails_display_in_inbox));
        sentMailsSetting.setToggleResId(R.mipmap.toggle_on, R.mipmap.toggle_off);
        speakerSetting.setOnToggleCheckedListener(this);
        sentMailsSetting.setOnToggleCheckedListener(this);
        nightLayout.setToggleResId(R.mipmap.toggle_on, R.mipmap.toggle_off);
        nightLayout.setLabel(getString(R.string.setting_night_mode));
        nightLayout.setOnToggleCheckedListener(this);
        notificationAction.setIcon(0);
        notificationAction.setOnClickListener(this);
        languageItem.setIcon(0);
        languageItem.setOnClickListener(this);
        chargeItem.setIcon(0);
        chargeItem.setOnClickListener(this);
        badgeView.setOnClickListener(this);
        dataSavingView.setOnClickListener(this);
        syncFolderView.setOnClickListener(this);

        // Shows the current language name by using the stored language index into the same array
        // the picker lists, so that index must lie within the array's bounds.
        languageItem.showItem(InternationalManager.getInstance().getLanguageArray(this)[AppContext.getInstance().commonSetting.getLanguageIndex()]);

        // the charge entry is only offered when the lock screen ad unit is enabled
        ADUnit adUnit = ADManager.getInstance().getAdUnit(ADUnitEnum.ADUnit_LockScreen);
        // A missing ad unit is treated the same as one whose show value is 0, so the row is hidden
        // in both cases.
        if (adUnit == null || adUnit.config.show == 0) {
            chargeItem.setVisibility(View.GONE);
        }else {
            chargeItem.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch opens another screen, except languageItem, which shows a picker dialog over
        // this one.
        if (v.equals(badgeView)) {
            Intent intent = new Intent(this, BadgeSettingActivity.class);
            startActivity(intent);
        } else if (v.equals(dataSavingView)) {
            AnalyticsManager.getInstance().postEvent("data_saving.data_saving_open", 1);
            DataSavingActivity.start(this);
        } else if (v.equals(notificationAction)) {
            Intent intent = new Intent(this, NotificationActionSettingActivity.class);
            startActivity(intent);
        } else if (v.equals(syncFolderView)) {
            // The sync folder row opens the account list with 2, while SettingActivity's
            // notifications row passes 1 to the same helper.
            SettingGuide.gotoAccountList(this, 2);
        } else if (v.equals(languageItem)) {
            new ListDialog(this, 0).
                    setList(InternationalManager.getInstance().getLanguageArray(this))
                    .setConfirmClickListener(new ListDialog.OnClickListener() {
                        @Override
                        public void onClick(ListDialog alertDialog, int whiched, String text) {
                            // On API 24 and above, picking index 0 also sets the JVM default
                            // Locale to English before the app locale is applied.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                if (whiched == 0) {
                                    Locale.setDefault(Locale.ENGLISH);
                                }
                            }
                            languageItem.showItem(text);
                            // The index is saved and the resources updated first; then this screen
                            // closes, and the ACTION_LANGUAGE broadcast goes out last.
                            AppContext.getInstance().commonSetting.setLanguageIndex(whiched);
                            InternationalManager.getInstance().setAppLocale(getResources(), whiched);
                            finish();
                            AppContext.getBroadcast().sendBroadcast("ACTION_LANGUAGE", 1048576);
                        }
                    }).show();
        } else if (v.equals(chargeItem)) {
            Intent intent = new Intent(this, ChargeActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // The row is labelled as turning the speaker off, so it is checked when speaker mode is
        // off: a stored true shows unchecked and a stored false shows checked. Unlike the other
        // rows, it uses the one-argument setChecked.
        if (AppContext.getInstance().commonSetting.getSpeakerMode()) {
            speakerSetting.setChecked(false);

        }else {
            speakerSetting.setChecked(true);
        }

        // Copies the stored sent-mail setting directly onto the row.
        if (AppContext.getInstance().commonSetting.getSentMailSetting()) {
            sentMailsSetting.setChecked(true, false);
        }else {
            sentMailsSetting.setChecked(false, false);
        }


        // Night mode is restored straight from the stored flag.
        nightLayout.setChecked(AppContext.getInstance().commonSetting.getNightMode(), false);
    }

    @Override
    public void onChecked(final View view, boolean check) {
        if (view.equals(speakerSetting)) {
            // Uses the same inverse mapping as initData: checking the row saves speaker mode as
            // false, and unchecking saves it as true.
            if (check) {
                AppContext.getInstance().commonSetting.setSpeakerMode(false);
            }else {
                AppContext.getInstance().commonSetting.setSpeakerMode(true);
            }
        } else if (view.equals(nightLayout)) {
            // Saves first, then broadcasts ACTION_THEME_CHANGE with the new value in the bundle
            // under the key "night".
            AppContext.getInstance().commonSetting.setNightMode(check);
            Bundle bundle = new Bundle();
            bundle.putBoolean("night", check);
            AppContext.getBroadcast().sendBroadcast("ACTION_THEME_CHANGE", 1048580, bundle);
        } else if (view.equals(sentMailsSetting)) {
            // revert the toggle until the user confirms the change in the dialog
            sentMailsSetting.setChecked(!check, false);
            // Example: the setting is off and the user taps it on, so the row snaps back to off.
            // The dialog's confirm button then checks the row and saves true, while cancel keeps
            // it off and saves false, so nothing is stored until one of the two buttons is
            // pressed.
            if (check) {
                AlertDialog alertDialog =  new AlertDialog(this).setContentText(getString(R.string.setting_displayed_hint))
                        .setCancelText(getString(R.string.others_CANCEL))
                        .setConfirmText(getString(R.string.turn_on_upper)).setCustomImage(getResources().getDrawable(R.drawable.icon_empty_view_all_inboxes))
                        .setConfirmClickListener(new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(AlertDialog alertDialog) {
                                sentMailsSetting.setChecked(true, false);
                                AppContext.getInstance().commonSetting.setSentMailSetting(true);
                            }
                        }).setCancelClickListener(new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(AlertDialog alertDialog) {
                                sentMailsSetting.setChecked(false, false);
                                AppContext.getInstance().commonSetting.setSentMailSetting(false);
                            }
                        });
                alertDialog.changeAlertType(4);
                alertDialog.show();
            }else {
                // Turning the setting off follows the same pattern with its own hint text and the
                // platform OK label: confirm stores false, and cancel re-checks the row and stores
                // true.
                AlertDialog alertDialog =  new AlertDialog(this).setContentText(getString(R.string.setting_no_displayed_hint))
                        .setCancelText(getString(R.string.others_CANCEL))
                        .setConfirmText(getString(android.R.string.ok)).setCustomImage(getResources().getDrawable(R.drawable.icon_empty_view_all_inboxes))
                        .setConfirmClickListener(new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(AlertDialog alertDialog) {
                                sentMailsSetting.setChecked(false, false);
                                AppContext.getInstance().commonSetting.setSentMailSetting(false);
                            }
                        }).setCancelClickListener(new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(AlertDialog alertDialog) {
                                sentMailsSetting.setChecked(true, false);
                                AppContext.getInstance().commonSetting.setSentMailSetting(true);
                            }
                        });
                alertDialog.changeAlertType(4);
                alertDialog.show();
            }
        }
    }
}
