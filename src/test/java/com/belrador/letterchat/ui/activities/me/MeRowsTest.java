/*
 * Walks the Me tab's rows that work without the server. For snooze and swipe, it picks options in
 * dialogs and checks what commonSetting stores. For swipe, a freshly built screen must also show
 * the stored choice. The share, feedback, About and guide rows are checked only by the intents
 * they start, plus the version text on About. All rows are clicked on one MainActivity obtained
 * from meTab, which has already drained its start-up intents.
 */
package com.belrador.letterchat.ui.activities.me;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.ui.activities.guide.GuideActivity;
import com.belrador.letterchat.ui.activities.main.MainActivity;
import com.belrador.letterchat.ui.activities.send.EmailEditActivity;
import com.belrador.letterchat.ui.activities.setting.SwipeSettingActivity;
import com.belrador.letterchat.ui.activities.snooze.NewSnoozeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.belrador.letterchat.TestApp.next;
import static com.belrador.letterchat.ui.activities.me.NotificationSettingsTest.meTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab's local rows: snooze presets, swipe actions, share, feedback, About and the guide. */
@RunWith(RobolectricTestRunner.class)
public class MeRowsTest {

    /**
     * Idles the main looper first so the dialog just opened is shown and its list laid out, then
     * clicks the row at the given position in its list.
     */
    private static void pick(int index) {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(index);
    }

    @Test
    public void snoozeAndSwipeChoicesHoldAndTheOtherRowsOpenTheirScreens() throws Exception {
        TestApp.signIn("rio@example.org");
        MainActivity main = meTab();

        main.findViewById(R.id.fragment_me_snooze).performClick();
        NewSnoozeActivity snooze = Robolectric.buildActivity(NewSnoozeActivity.class, next(main, NewSnoozeActivity.class)).setup().get();
        snooze.findViewById(R.id.time_pick_later).performClick();
        // Picks the third entry of the later-today choices.
        pick(2);
        snooze.findViewById(R.id.time_pick_tomorrow).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        // Only the positive button commits the time; updateTime alone stores nothing.
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(3, AppContext.getInstance().commonSetting.getSnoozeItem());
        // TOMORROW is read through the activity instance, and the stored preset takes the 9:30 set
        // in the dialog.
        assertEquals(9, AppContext.getInstance().commonSetting.getSnoozeItem(snooze.TOMORROW).hour);
        assertEquals(30, AppContext.getInstance().commonSetting.getSnoozeItem(snooze.TOMORROW).min);

        main.findViewById(R.id.fragment_me_swipe_setting).performClick();
        SwipeSettingActivity swipe = Robolectric.buildActivity(SwipeSettingActivity.class, next(main, SwipeSettingActivity.class)).setup().get();
        swipe.findViewById(R.id.activity_swipe_setting_left).performClick();
        // The fifth entry in the left swipe list is stored as "Flag".
        pick(4);
        assertEquals("Flag", AppContext.getInstance().commonSetting.getSwipeLToR());
        // A new screen built without an intent has only the stored setting to show, so it proves
        // the choice persisted.
        SwipeSettingActivity swipeAgain = Robolectric.buildActivity(SwipeSettingActivity.class).setup().get();
        assertTrue(((TextView) swipeAgain.findViewById(R.id.activity_swipe_setting_left).findViewById(R.id.layout_time_pick_item_content)).getText().toString().contains("Flag"));

        main.findViewById(R.id.fragment_me_recommend).performClick();
        // Share wraps an ACTION_SEND intent inside a chooser, so the inner intent is read from
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        main.findViewById(R.id.fragment_me_feedback).performClick();
        // compose opens with the feedback mode, which puts the feedback address in To
        assertEquals("FEEDBACK", next(main, EmailEditActivity.class).getStringExtra("type"));

        main.findViewById(R.id.fragment_me_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next(main, AboutActivity.class)).setup().get();
        // The expected text is built the way About builds it: the version string resource filled
        // with the installed package's versionName.
        assertEquals(main.getString(R.string.version, main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName), ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        main.findViewById(R.id.fragment_me_guide).performClick();
        // For the guide, the test only checks that it is started.
        next(main, GuideActivity.class);
    }
}
