/*
 * Drives GeneralSettingsActivity from the Me tab. It also supplies helpers that other setting
 * tests import: open launches the screen, toggle finds a row's switch, and language picks a
 * language and returns the restarted main screen. The test checks the row labels and that the
 * switch drawables differ between on and off. It switches to French and back to English, flips
 * speaker, sent-mail and night mode, and reads them back from commonSetting and from a freshly
 * built screen.
 */
package com.belrador.letterchat.ui.activities.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.ui.activities.main.MainActivity;
import com.belrador.letterchat.ui.layout.ToggleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static com.belrador.letterchat.TestApp.next;
import static com.belrador.letterchat.TestApp.textView;
import static com.belrador.letterchat.ui.activities.me.NotificationSettingsTest.meTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** General settings, from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsTest {

    /**
     * main must be on the Me tab, where the general settings entry lives. The activity is built
     * from the intent that the click started.
     */
    public static GeneralSettingsActivity open(MainActivity main) throws Exception {
        main.findViewById(R.id.fragment_me_generalSettings).performClick();
        return Robolectric.buildActivity(GeneralSettingsActivity.class, next(main, GeneralSettingsActivity.class)).setup().get();
    }

    /**
     * Every setting row holds a ToggleView with the shared id layout_notification_item_toggle, so
     * the row id picks which one.
     */
    public static ToggleView toggle(Activity activity, int row) {
        return activity.findViewById(row).findViewById(R.id.layout_notification_item_toggle);
    }

    /** Chooses the language at index in General settings; returns the main screen it restarts. */
    static MainActivity language(MainActivity main, int index) throws Exception {
        GeneralSettingsActivity general = open(main);
        general.findViewById(R.id.activity_general_settings_language).performClick();
        // Idling the main looper lets the language dialog show before ShadowDialog is asked for
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // The index is a list position; this test expects 3 to give French and 1 English.
        shadowOf(languages).performItemClick(index);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing a language finishes the settings screen and starts MainActivity again with the
        // boolean extra "language" set to true.
        assertTrue(general.isFinishing());
        Intent restarted = next(main, MainActivity.class);
        assertTrue(restarted.getBooleanExtra("language", false));
        // The returned screen is a new MainActivity built from that intent, so the old main is not
        // reused.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restarted).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return again;
    }

    @Test
    public void nightSpeakerSentMailAndLanguageHoldAndTheLanguageRestartsMain() throws Exception {
        TestApp.signIn("gina@example.org");
        MainActivity main = meTab();
        GeneralSettingsActivity general = open(main);
        // each row reads its label; a switch is no dot, and on and off differ
        String[] labels = {"Sync settings", "App Badge Count", "Night mode", "Notification Action", "Language", "Smart charging",
                "Turn off speaker", "Show sent mails in inbox", "Data saving"};
        for (String label : labels) {
            // textView searches the whole decor view and returns null when no view shows the
            // label.
            assertNotNull(label, TestApp.textView(general.getWindow().getDecorView(), label));
        }
        ToggleView night = toggle(general, R.id.activity_general_settings_night);
        // Night mode starts off and sent mails start on, so their drawables serve as the off and
        // on samples.
        Bitmap off = ((BitmapDrawable) night.getDrawable()).getBitmap();
        Bitmap on = ((BitmapDrawable) toggle(general, R.id.activity_general_settings_sentEmailSetting).getDrawable()).getBitmap();
        // A bitmap wider than tall is the switch shape rather than a round dot.
        assertTrue(off.getWidth() > off.getHeight());
        // The centre pixels of the off and on bitmaps must differ.
        assertNotEquals(off.getPixel(off.getWidth() / 2, off.getHeight() / 2), on.getPixel(on.getWidth() / 2, on.getHeight() / 2));

        MainActivity again = language(main, 3);
        assertEquals(Locale.FRANCE, again.getResources().getConfiguration().locale);
        // the restarted Me tab reads French
        assertNotNull(textView(again.findViewById(R.id.fragment_me_generalSettings), "Paramètres généraux"));
        // Built from the GeneralSettingsActivity intent that the restarted main screen started.
        GeneralSettingsActivity opened = Robolectric.buildActivity(GeneralSettingsActivity.class,
                next(again, GeneralSettingsActivity.class)).setup().get();
        // The language row's tv_switch shows the current language's own name.
        assertEquals("Français", ((TextView) opened.findViewById(R.id.activity_general_settings_language)
                .findViewById(R.id.tv_switch)).getText().toString());

        // The row is "Turn off speaker", so after this click its switch reads checked while
        // getSpeakerMode reads false, as checked below.
        toggle(opened, R.id.activity_general_settings_speakerSetting).performClick();
        // sent mails show in the inbox at first; the toggle asks before turning that off
        toggle(opened, R.id.activity_general_settings_sentEmailSetting).performClick();
        // Confirming the dialog is what turns the sent-mail setting off.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertFalse(AppContext.getInstance().commonSetting.getSentMailSetting());
        toggle(opened, R.id.activity_general_settings_night).performClick();
        assertTrue(AppContext.getInstance().commonSetting.getNightMode());

        // the Me tool bar button turns night mode off again
        ((ViewGroup) again.findViewById(R.id.layout_nav_bar_action)).getChildAt(0).performClick();
        // The Me tab's first tool bar action clears the night mode that was just set.
        assertFalse(AppContext.getInstance().commonSetting.getNightMode());

        // Built without an intent, so every switch reads only what commonSetting stored.
        GeneralSettingsActivity reopened = Robolectric.buildActivity(GeneralSettingsActivity.class).setup().get();

        // what was chosen shows again
        assertFalse(toggle(reopened, R.id.activity_general_settings_night).isChecked());
        assertFalse(toggle(reopened, R.id.activity_general_settings_sentEmailSetting).isChecked());
        assertFalse(AppContext.getInstance().commonSetting.getSpeakerMode());
        // Checked here means the speaker is off, matching the false read just above.
        assertTrue(toggle(reopened, R.id.activity_general_settings_speakerSetting).isChecked());

        // English brings English back
        assertNotNull(textView(language(meTab(), 1).findViewById(R.id.fragment_me_generalSettings), "General Settings"));
    }

}
