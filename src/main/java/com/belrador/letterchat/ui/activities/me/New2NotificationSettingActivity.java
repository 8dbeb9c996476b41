/*
 * Shows and edits one mail account's notification settings: which mail notifies (all, important
 * only or none), email previews, vibration, sound and a do-not-disturb window. The account comes
 * from the launching intent, and initData loads a NotificationModel from a per-mailbox preferences
 * file that refreshView then paints onto the toggles. Each toggle calls back into onChecked, which
 * changes the model and keeps the three mail choices as a single selection. It then usually sends
 * the model through NotificationApi and writes it back with saveSharePreference. Vibration and
 * sound live in the app-wide account setting instead, the sound arriving through the ringtone
 * picker and onActivityResult.
 */
package com.belrador.letterchat.ui.activities.me;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.common.lib.dialog.AlertDialog;
import com.common.lib.navigation.NavBarMenu;
import com.common.lib.navigation.NavBarMenuItem;
import com.common.lib.navigation.NavBarView;
import com.common.lib.navigation.OnNavBarMenuListener;
import com.common.lib.setting.SharePreferenceUtil;
import com.common.lib.ui.BaseActivity;
import com.belrador.letterchat.R;
import com.belrador.letterchat.api.NotificationApi;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.model.NotificationModel;
import com.belrador.letterchat.ui.activities.me.layout.NotificationItemLayout;
import com.belrador.letterchat.ui.activities.me.layout.SettingItemLayout;
import com.belrador.letterchat.ui.activities.snooze.SnoozeTimeItemPickLayout;
import com.belrador.letterchat.ui.layout.ToggleView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import vic.common.network.HttpCall;

public class New2NotificationSettingActivity extends BaseActivity implements ToggleView.OnToggleCheckedListener {

    /**
     * String flags used for every on/off field of the model and of the stored preferences; for
     * mailType, ON means only important mail and OFF means all mail.
     */
    private static final String OFF = "0";
    private static final String ON = "1";

    /**
     * Set from the "item" intent extra in initBundleExtra; initTitle and initData both read
     * account.mailbox, so the activity expects that extra when it starts.
     */
    CMAccount account;
    NotificationItemLayout allMailView;
    NotificationItemLayout importantView;
    NotificationItemLayout noneView;
    ScrollView scrollView;

    NotificationItemLayout mVibrationView;
    NotificationItemLayout previewView;
    LinearLayout mLayouytSetting;
    LinearLayout mLayoutDisturb;
    SnoozeTimeItemPickLayout mLayoutFrom;
    SnoozeTimeItemPickLayout mLayoutTo;
    NotificationItemLayout disturbView;
    SharePreferenceUtil mShare;

    HttpCall mCallSetNotification;

    /**
     * Created once in initData and then changed in place by onChecked and the time picker; this
     * same instance is what gets sent and saved.
     */
    NotificationModel model;

    SettingItemLayout mLayoutSound;
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_new2_notification_setting;
    }

    @Override
    protected void initBundleExtra() {
        account = (CMAccount) getIntent().getSerializableExtra("item");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void initTitle(NavBarView toolbar) {
        TextView titleView = toolbar.getTitleView();
        TextView subTitleView = toolbar.getSubTitleView();
        toolbar.getTitleView().setVisibility(View.VISIBLE);
        toolbar.setTitle("Notification & Sound");
        toolbar.setSubtitle(account.mailbox);
        toolbar.setHomeIcon(R.mipmap.icon_toolbar_back, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setOnNavBarMenuListener(new OnNavBarMenuListener() {
            @Override
            public void onCreateOptionsMenu(NavBarMenu menu) {
            }

            @Override
            public boolean onOptionsItemSelected(NavBarMenuItem item) {
                return false;
            }
            @Override
            public void onPrepareOptionsMenu(NavBarMenu menu) {}
        });
        subTitleView.setText(account.mailbox);
        titleView.setTag(account);
    }

    @Override
    protected void findViewById() {
        allMailView = (NotificationItemLayout)findViewById(R.id.layout_notifications_setting_all_mail);
        importantView = (NotificationItemLayout)findViewById(R.id.layout_notifications_setting_important);
        noneView = (NotificationItemLayout)findView(R.id.layout_notifications_setting_none);
        mVibrationView = (NotificationItemLayout)findView(R.id.layout_notifications_setting_vibrationView);
        previewView = (NotificationItemLayout)findViewById(R.id.layout_notifications_setting_preview);
        // The activity itself listens to all six toggle items, and onChecked tells them apart by
        // comparing the view it receives.
        allMailView.setOnToggleCheckedListener(this);
        importantView.setOnToggleCheckedListener(this);
        noneView.setOnToggleCheckedListener(this);
        previewView.setOnToggleCheckedListener(this);
        mVibrationView.setOnToggleCheckedListener(this);
        mLayoutSound = (SettingItemLayout)findView(R.id.layout_notifications_setting_sound);
        mLayoutSound.setIcon(0);
        mLayoutSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPickSmsRingtone();
            }
        });
        mLayouytSetting = (LinearLayout) findView(R.id.layout_notification_setting_mail);

        mLayoutFrom = (SnoozeTimeItemPickLayout) findViewById(R.id.time_pick_from);
        mLayoutTo = (SnoozeTimeItemPickLayout)findViewById(R.id.time_pick_to);
        disturbView = (NotificationItemLayout)findViewById(R.id.layout_notifications_setting_disturb);
        mLayoutDisturb = (LinearLayout)findViewById(R.id.layout_disturb_choice);
        disturbView.setOnToggleCheckedListener(this);

        scrollView = (ScrollView)findView(R.id.activity_new2_notification_setting_scrollview);


    }

    @Override
    public void onChecked(View view,boolean checked) {
        
        // Each branch matches one toggle item. The three mail choices behave as one selection:
        // checking one unchecks the other two, and tapping the selected one again re-checks it.
        if(view.equals(previewView)){
            if(checked){
                // Analytics gets 1 when previews are turned on and 2 when they are turned off; the
                // new value is sent and saved right away.
                AnalyticsManager.getInstance().postEvent("notifications.show_email_previews", 1);
                model.previews = ON;
            }else{
                AnalyticsManager.getInstance().postEvent("notifications.show_email_previews", 2);
                model.previews = OFF;
            }
            NotificationApi.setNotification(account,model);
            saveSharePreference();
        }else if(view.equals(allMailView)){
            mLayouytSetting.setVisibility(View.VISIBLE);
            if(checked){
                // All-mail notifications are only accepted while the system allows notifications
                // for the app; otherwise the item is set back to unchecked and a dialog with the
                // system_off_tip text is shown, leaving the model as it was.
                if(NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                    model.enable_sns = ON;
                    AnalyticsManager.getInstance().postEvent("notifications.notifications_switch", 1);
                    allMailView.setChecked(checked,false);
                    importantView.setChecked(!checked,false);
                    noneView.setChecked(!checked,false);
                    // OFF in mailType selects all mail; the important branch below stores ON
                    // instead.
                    model.mailType = OFF;
                    previewView.setVisibility(View.VISIBLE);
                    // Previews are shown again and their toggle is restored from the stored value,
                    // because choosing None hides them.
                    if(model.previews.equals(ON)){
                        previewView.setChecked(true,false);
                    }else {
                        previewView.setChecked(false,false);
                    }
                }else{
                    allMailView.setChecked(!checked,false);
                    AlertDialog dialog = new AlertDialog(
                            New2NotificationSettingActivity.this)
                            .setContentText(getString(R.string.system_off_tip)).setConfirmText(getString(R.string.confirm))
                            .setCustomImage(R.mipmap.icon_notification_setting)
                            .setConfirmClickListener(new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(AlertDialog sDialog) {
                                }
                            });
                    dialog.changeAlertType(3);
                    dialog.setCancelable(true);
                    dialog.show();
                }
            }else{
                // Reached when the selected item is tapped again: checked is false here, so this
                // re-checks it and the choice can never be cleared to nothing. The unchanged model
                // is still sent and saved.
                allMailView.setChecked(checked?false:true,false);
            }
            NotificationApi.setNotification(account,model);
            saveSharePreference();
        }else if(view.equals(importantView)){
            mLayouytSetting.setVisibility(View.VISIBLE);
            if(checked){
                if(NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                    model.enable_sns = ON;
                    AnalyticsManager.getInstance().postEvent("notifications.notifications_switch", 2);
                    allMailView.setChecked(!checked,false);
                    importantView.setChecked(checked,false);
                    noneView.setChecked(!checked,false);
                    // ON in mailType limits notifications to important mail; apart from that and
                    // posting 2 to analytics, this branch matches the all-mail one.
                    model.mailType = ON;
                    previewView.setVisibility(View.VISIBLE);
                    if(model.previews.equals(ON)){
                        previewView.setChecked(true,false);
                    }else {
                        previewView.setChecked(false,false);
                    }
                }else{
                    importantView.setChecked(!checked,false);
                    AlertDialog dialog = new AlertDialog(
                            New2NotificationSettingActivity.this)
                            .setContentText(getString(R.string.system_off_tip)).setConfirmText(getString(R.string.confirm))
                            .setCustomImage(R.mipmap.icon_notification_setting)
                            .setConfirmClickListener(new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(AlertDialog sDialog) {
                                }
                            });
                    dialog.changeAlertType(3);
                    dialog.setCancelable(true);
                    dialog.show();
                }
            }else{
                importantView.setChecked(checked?false:true,false);
            }
            NotificationApi.setNotification(account,model);
            saveSharePreference();
        }else if(view.equals(noneView)) {
            // Choosing None hides the settings block and the previews row and sets enable_sns OFF;
            // mailType keeps its last value and is saved with it.
            mLayouytSetting.setVisibility(View.GONE);
            if (checked) {
                model.enable_sns = OFF;
                AnalyticsManager.getInstance().postEvent("notifications.notifications_switch", 3);
                allMailView.setChecked(!checked, false);
                // checked is true here, so this evaluates to false and clears the important item.
                importantView.setChecked(checked?false:true, false);
                noneView.setChecked(checked, false);
                previewView.setVisibility(View.GONE);
            } else {
                // Tapping the already selected None re-checks it and keeps enable_sns OFF.
                model.enable_sns = OFF;
                noneView.setChecked(checked?false:true, false);
            }
            NotificationApi.setNotification(account, model);
            saveSharePreference();
        }else if(view.equals(mVibrationView)){
            // Vibration is stored per mailbox in the app-wide account setting rather than in the
            // model, so nothing is sent or written to the preferences file here.
            AppContext.getInstance().accountSetting.setAccountVibration(account.mailbox,checked);
        }else if(view.equals(disturbView)){
            // In this branch the disturb flag is only written to the preferences file; it travels
            // to the server inside the model on the next setNotification call made by another
            // control.
            if(checked){
                AnalyticsManager.getInstance().postEvent("notifications.do_not_disturb", 3);
                mLayoutDisturb.setVisibility(View.VISIBLE);
                model.disturb = ON;
                // Scrolling waits 200 ms so the just-shown time rows are laid out before the
                // scroll view jumps to its bottom to reveal them.
                AppContext.getInstance().workHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                },200);

            }else{
                AnalyticsManager.getInstance().postEvent("notifications.do_not_disturb", 4);
                mLayoutDisturb.setVisibility(View.GONE);
                model.disturb = OFF;
            }
            saveSharePreference();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Labels and toggle images are set up first, before refreshView paints the loaded model
        // onto them.
        initView();
        // Preferences live in a file named after the mailbox, so each account keeps its own
        // settings.
        mShare = new SharePreferenceUtil(this,account.mailbox,Context.MODE_PRIVATE);
        // When the system blocks the app's notifications, enable_sns is forced to OFF in the file
        // before loading, so the screen shows None whatever was chosen earlier. Both branches
        // otherwise read the same keys with the same defaults: all mail, previews on, and
        // do-not-disturb off with a 22:00 to 7:00 window.
        if(NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            if (model == null) {
                model = new NotificationModel();
                model.mailType = mShare.getStringValue("mailType", OFF);
                model.enable_sns = mShare.getStringValue("enable_sns", ON);
                model.previews = mShare.getStringValue("previews", ON);
                model.fromHour = mShare.getStringValue("fromHour", "22");
                model.fromMin = mShare.getStringValue("fromMin", "00");
                model.disturb = mShare.getStringValue("disturb", OFF);
                model.toHour = mShare.getStringValue("toHour", "7");
                model.toMin = mShare.getStringValue("toMin", "00");
                model.silent = mShare.getStringValue("silent", ON);
                model.ignore = mShare.getStringValue("ignore", OFF);
                refreshView(model);
            }
        }else{
            mShare.putString("enable_sns",OFF);
            if (model == null) {
                model = new NotificationModel();
                model.mailType = mShare.getStringValue("mailType", OFF);
                model.enable_sns = mShare.getStringValue("enable_sns", OFF);
                model.previews = mShare.getStringValue("previews", ON);
                model.fromHour = mShare.getStringValue("fromHour", "22");
                model.fromMin = mShare.getStringValue("fromMin", "00");
                model.disturb = mShare.getStringValue("disturb", OFF);
                model.toHour = mShare.getStringValue("toHour", "7");
                model.toMin = mShare.getStringValue("toMin", "00");
                model.silent = mShare.getStringValue("silent", ON);
                model.ignore = mShare.getStringValue("ignore", OFF);
                refreshView(model);
            }
        }

        // With no stored sound, the device's default notification ringtone is shown and saved as
        // the mailbox's sound; if no ringtone can be resolved, nothing is shown or saved.
        SoundItem item = AppContext.getInstance().accountSetting.getAccountSound(account.mailbox);
        if(item == null) {
            Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone mRingtone = RingtoneManager.getRingtone(this, ringtoneUri);
            if (mRingtone != null) {
                mLayoutSound.showItem(mRingtone.getTitle(this));
                AppContext.getInstance().accountSetting.setAccountSound(account.mailbox, mRingtone.getTitle(this), ringtoneUri);
            }
        }else{
            mLayoutSound.showItem(item.getTitle());
        }


    }


    @Override
    public void onReceive(String action, int errorCode, Bundle extras) {
        super.onReceive(action, errorCode, extras);
        if(action.equals("ACTION_SET_NOTIFICATION") && errorCode == 1048580){

        }
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        super.setBroadcastFilter(filter);
        filter.addAction("ACTION_SET_NOTIFICATION");
    }

    /**
     * Radio-style images mark the three mail choices, switch images mark previews, vibration and
     * do-not-disturb, and the from and to rows show no toggle.
     */
    private void initView(){
        allMailView.setLabel(getString(R.string.all_mails));
        importantView.setLabel(getString(R.string.only_important_emails));
        previewView.setLabel(getString(R.string.show_email_previews));
        allMailView.setToggleResId(R.mipmap.select_1, R.mipmap.select_0);
        importantView.setToggleResId(R.mipmap.select_1, R.mipmap.select_0);
        previewView.setToggleResId(R.mipmap.toggle_on, R.mipmap.toggle_off);
        noneView.setLabel(getString(R.string.none));
        noneView.setToggleResId(R.mipmap.select_1, R.mipmap.select_0);
        allMailView.setContent(getString(R.string.all_mails_tip));
        importantView.setContent(getString(R.string.only_important_emails_tip));
        noneView.setContent(getString(R.string.none_tip));
        mVibrationView.setToggleResId(R.mipmap.toggle_on, R.mipmap.toggle_off);
        mVibrationView.setLabel(getString(R.string.vibration));
        disturbView.setLabel(getString(R.string.do_not_disturb));
        mLayoutFrom.setLabel(getString(R.string.from));
        mLayoutTo.setLabel(getString(R.string.to));
        mLayoutFrom.showToggle(false);
        mLayoutTo.showToggle(false);
        disturbView.setToggleResId(R.mipmap.toggle_on, R.mipmap.toggle_off);
    }

    private void refreshView(NotificationModel model){
        // enable_sns decides between the mail choices and None; when it is ON, a mailType of ON
        // checks the important item and any other value checks all mail.
        if(model.enable_sns.equals(ON)){
            mLayouytSetting.setVisibility(View.VISIBLE);
            noneView.setChecked(false,false);
            if(model.mailType.equals(ON)){
                allMailView.setChecked(false,false);
                importantView.setChecked(true,false);
            }else{
                allMailView.setChecked(true,false);
                importantView.setChecked(false,false);
            }
            previewView.setVisibility(View.VISIBLE);
            if(model.previews.equals(ON)){
                previewView.setChecked(true,false);
            }else {
                previewView.setChecked(false,false);
            }
        }else{
            // With notifications off only None is checked and previews are hidden; the hidden
            // preview toggle is set checked while model.previews keeps its stored value.
            mLayouytSetting.setVisibility(View.GONE);
            noneView.setChecked(true,false);
            allMailView.setChecked(false,false);
            importantView.setChecked(false,false);
            previewView.setVisibility(View.GONE);
            previewView.setChecked(true,false);
        }
        // Vibration state comes from the account setting, not from the model.
        mVibrationView.setChecked(AppContext.getInstance().accountSetting.getAccountVibration(account.mailbox));
        // An hour of exactly "0" is padded, and a single-digit minute gets a leading zero: hour
        // "0" and minute "0" show as "00:00". The stored defaults "22" and "00" show as "22:00".
        mLayoutFrom.setContent((model.fromHour.equals("0") ? "00" : model.fromHour) + ":"+ (model.fromMin.length() == 1 ? "0" + model.fromMin : model.fromMin));
        mLayoutFrom.setLabel(getString(R.string.notification_from));
        mLayoutFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 0 makes the picked time land in the from fields; the to row below passes 1.
                showTimeWithOutCalendar(mLayoutFrom, 0);
            }
        });
        // Same formatting as the from row; the stored defaults "7" and "00" show as "7:00",
        // because only an hour of exactly "0" gets padded.
        mLayoutTo.setContent((model.toHour.equals("0")?"00":model.toHour) +":" +(model.toMin.length() == 1?"0" + model.toMin:model.toMin));
        mLayoutTo.setLabel(getString(R.string.notification_to));
        mLayoutTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeWithOutCalendar(mLayoutTo, 1);
            }
        });
        // The time rows are only visible while do-not-disturb is on.
        if(model.disturb.equals(ON)){
            disturbView.setChecked(true,false);
            mLayoutDisturb.setVisibility(View.VISIBLE);
        }else {
            disturbView.setChecked(false,false);
            mLayoutDisturb.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the ten model fields that initData reads, under the same keys; vibration and sound
     * are kept elsewhere and are not part of this.
     */
    private void saveSharePreference(){
        mShare.putString("mailType",model.mailType);
        mShare.putString("enable_sns",model.enable_sns);
        mShare.putString("previews",model.previews);
        mShare.putString("fromHour",model.fromHour);
        mShare.putString("fromMin",model.fromMin);
        mShare.putString("toHour",model.toHour);
        mShare.putString("toMin",model.toMin);
        mShare.putString("silent",model.silent);
        mShare.putString("ignore",model.ignore);
        mShare.putString("disturb",model.disturb);
    }

    /**
     * Opens the system ringtone picker for notification sounds, offering both Default and Silent.
     * It preselects the mailbox's stored sound URI or, without one, the default notification
     * sound. The choice comes back in onActivityResult under SMS_RINGTONE_PICKED.
     */
    private void doPickSmsRingtone() {
        String notificationUriStr = null;
        SoundItem item = AppContext.getInstance().accountSetting.getAccountSound(account.mailbox);
        if (item!=null){
            notificationUriStr = item.getUri();
        }
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);

        if (!TextUtils.isEmpty(notificationUriStr)){
            Uri notificationUri = Uri.parse(notificationUriStr);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, notificationUri);
        }else{
            Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, notificationUri);
        }
        try {
            startActivityForResult(intent, SMS_RINGTONE_PICKED);
        } catch (Exception e) {
        }
    }

    /**
     * Request code that ties the picker's result back to doPickSmsRingtone.
     */
    private static final int SMS_RINGTONE_PICKED = 1125;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == SMS_RINGTONE_PICKED) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // The picker returns a null URI when Silent is chosen; that is stored as the title
            // "Off" with no URI.
            if (uri == null) {
                AppContext.getInstance().accountSetting.setAccountSound(account.mailbox,"Off",null);
                mLayoutSound.showItem("Off");
            } else {
                Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
                String strRingtone = ringtone.getTitle(this);
                mLayoutSound.showItem(strRingtone);
                AppContext.getInstance().accountSetting.setAccountSound(account.mailbox,strRingtone,uri);
            }
        }
    }

    private void showTimeWithOutCalendar(final SnoozeTimeItemPickLayout layout, final int type) {
            // The dialog opens at the current time of day, not at the stored from or to time; the
            // false argument asks for a 12-hour picker.
            final Calendar calendar = Calendar.getInstance();
            TimePickerDialog dialogTime = new TimePickerDialog(this, 5, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay,
                                      int minute) {
                    // The row text uses the pattern from the time_cal_type resource, while the
                    // model keeps unpadded numbers: picking 9:05 as the from time stores fromHour
                    // "9" and fromMin "5", which refreshView later shows as "9:05".
                    SimpleDateFormat format = new SimpleDateFormat(getString(R.string.time_cal_type));

                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    layout.setContent(format.format(calendar.getTime()));
                    if(type == 0){
                        model.fromHour = String.valueOf(hourOfDay);
                        model.fromMin = String.valueOf(minute);
                    }else {
                        model.toHour = String.valueOf(hourOfDay);
                        model.toMin = String.valueOf(minute);
                    }
                    // Each pick is sent and saved as soon as it is made.
                    NotificationApi.setNotification(account,model);
                    saveSharePreference();
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
            dialogTime.show();
    }
}
