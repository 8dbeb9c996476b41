/*
 * Exercises per-account notification settings reached from the Me tab, and offers two helpers the
 * other Me tests share. meTab builds MainActivity, switches to the Me page and throws away the
 * intents started during start-up, so a caller's next() sees only what its own clicks start. held
 * reads the server-side copy of an account out of the test backend by reflection, so the test can
 * check what the app sent. The test reaches the settings screen by two routes, flips
 * important-only and vibration, picks a silent sound and a push action, and then rebuilds the
 * screen to see the choices shown again.
 */
package com.belrador.letterchat.ui.activities.me;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.ui.activities.main.MainActivity;
import com.belrador.letterchat.ui.activities.setting.NotificationActionSettingActivity;
import com.belrador.letterchat.ui.layout.ToggleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import backend.Store;

import static com.belrador.letterchat.TestApp.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notification settings per account, from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

    /** Main after sign-in, on its Me tab. */
    public static MainActivity meTab() {
        // No intent is passed, so MainActivity starts as it would from the launcher, using the
        // accounts already signed in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the pager and its fragments attach before the page is changed.
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.layout_main_viewpager)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Empties the queue of started activities; an empty body is enough, because each call
        // removes one intent.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        return main;
    }

    /**
     * MailBackend keeps its Store in a private field named store, which reflection opens. The
     * account map is keyed by email; an unknown email gives null.
     */
    public static Store.Account held(String email) throws Exception {
        java.lang.reflect.Field field = backend.MailBackend.class.getDeclaredField("store");
        field.setAccessible(true);
        Map<String, Store.Account> accounts = ((Store) field.get(TestApp.backend())).accounts;
        return accounts.get(email);
    }

    /**
     * Taps the toggle inside a settings row, given the row's id.
     */
    private static void toggle(Activity activity, int row) {
        ((ToggleView) activity.findViewById(row).findViewById(R.id.layout_notification_item_toggle)).performClick();
    }

    @Test
    public void importantOnlyGoesToTheServerSoundAndVibrationStayAndActionsAreKept() throws Exception {
        CMAccount account = TestApp.signIn("nora@example.org");
        MainActivity main = meTab();
        main.findViewById(R.id.layout_notifications).performClick();
        NotificationSettingListActivity list = Robolectric.buildActivity(NotificationSettingListActivity.class,
                next(main, NotificationSettingListActivity.class)).setup().get();
        android.view.ViewGroup accounts = list.findViewById(R.id.layout_account_list);
        // One row, for the single account signed in.
        assertEquals(1, accounts.getChildCount());
        accounts.getChildAt(0).performClick();
        // The intent is kept so the settings screen can be built from it twice, once now and once
        // at the end.
        Intent settingIntent = next(list, New2NotificationSettingActivity.class);
        // the same screen through the account list of type 1
        list.findViewById(R.id.activity_notification_setting_list_account).performClick();
        AccountListActivity byList = Robolectric.buildActivity(AccountListActivity.class, next(list, AccountListActivity.class)).setup().get();
        ((android.view.ViewGroup) byList.findViewById(R.id.activity_account_list)).getChildAt(0).performClick();
        // The second route passes the account as the serializable extra "item"; only its mailbox
        // is compared.
        assertEquals(account.mailbox, ((CMAccount) next(byList, New2NotificationSettingActivity.class).getSerializableExtra("item")).mailbox);
        New2NotificationSettingActivity setting = Robolectric.buildActivity(New2NotificationSettingActivity.class, settingIntent).setup().get();

        toggle(setting, R.id.layout_notifications_setting_important);
        toggle(setting, R.id.layout_notifications_setting_vibrationView);
        // The change goes to the server asynchronously, so the test waits until the backend's copy
        // shows important_only set to "1".
        TestApp.runUntil(() -> "1".equals(held(account.mailbox).notification.get("important_only")));
        // Turning on important-only leaves enable_sns at "1" on the server.
        assertEquals("1", held(account.mailbox).notification.get("enable_sns"));

        assertEquals("Sound", ((android.widget.TextView) setting.findViewById(R.id.layout_notifications_setting_sound)
                .findViewById(R.id.layout_setting_item_title)).getText().toString());
        setting.findViewById(R.id.layout_notifications_setting_sound).performClick();
        // The sound row starts the ringtone picker for a result, which the next lines answer.
        Intent picker = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // A picked URI of null, which the check at the end shows is stored as the sound titled
        // "Off".
        shadowOf(setting).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, (Uri) null));

        // push actions
        list.findViewById(R.id.activity_notification_setting_list_action).performClick();
        NotificationActionSettingActivity actions = Robolectric.buildActivity(NotificationActionSettingActivity.class,
                next(list, NotificationActionSettingActivity.class)).setup().get();
        // The main action opens a list dialog; idling shows it, and the fourth entry is stored as
        // "Trash".
        actions.findViewById(R.id.activity_notification_action_setting_main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        shadowOf(options).performItemClick(3);
        assertEquals("Trash", AppContext.getInstance().commonSetting.getNotificationMainAction());

        // opened again, the screen shows what was chosen
        New2NotificationSettingActivity again = Robolectric.buildActivity(New2NotificationSettingActivity.class, settingIntent).setup().get();
        // The rebuilt screen reads the saved state, so important-only shows as on.
        assertTrue(((ToggleView) again.findViewById(R.id.layout_notifications_setting_important).findViewById(R.id.layout_notification_item_toggle)).isChecked());
        // vibration starts on, so the one tap turned it off
        assertFalse(((ToggleView) again.findViewById(R.id.layout_notifications_setting_vibrationView).findViewById(R.id.layout_notification_item_toggle)).isChecked());
        assertEquals("Off", AppContext.getInstance().accountSetting.getAccountSound(account.mailbox).getTitle());
    }
}
