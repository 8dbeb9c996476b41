/*
 * Drives a first run and a later run through the launcher. On first start the launcher shows Start
 * and the privacy link; the privacy page holds a WebView, and Start opens the four-page guide,
 * whose button steps through the pages, opens MainActivity and clears the show-guide flag. A
 * second launcher then skips the guide, MainActivity with no account starts the provider picker,
 * and each picker row is checked for size, visibility after scrolling and a working tap. Each
 * screen is built by hand from the intent the previous one started, taken with TestApp.next.
 */
package com.belrador.letterchat.ui.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.ui.activities.addaccount.AddAccountProviderActivity;
import com.belrador.letterchat.ui.activities.addaccount.PrivacyActivity;
import com.belrador.letterchat.ui.activities.guide.GuideActivity;
import com.belrador.letterchat.ui.activities.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.belrador.letterchat.TestApp.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, the first-run guide and the privacy page. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** Lets the application finish its start (settings, database, init broadcast) and the launcher wait. */
    private static void settle() {
        // The order matters: the main looper runs first, then the work handler's looper runs what
        // it was given, and finally the main looper advances two seconds of virtual time so
        // delayed launcher steps run.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(AppContext.getInstance().workHandler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void firstRunShowsStartAndPrivacyTheGuideLeadsToMainAndALaterStartGoesStraightThere() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        settle();
        // Confirms that settling really finished the application start before any launcher view is
        // inspected.
        assertTrue(AppContext.getInstance().initializeComplete);
        View start = launcher.findViewById(R.id.activity_launcher_txt_start);
        View policy = launcher.findViewById(R.id.activity_launcher_txt_policy);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.VISIBLE, policy.getVisibility());

        policy.performClick();
        Intent privacy = next(launcher, PrivacyActivity.class);
        assertTrue(Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get()
                .findViewById(R.id.layout_privacy_web) instanceof WebView);

        start.performClick();
        Intent guideIntent = next(launcher, GuideActivity.class);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        ViewPager pager = guide.findViewById(R.id.activity_guide_viewpager);
        TextView button = guide.findViewById(R.id.activity_guide_btn_start);
        // one Start word, the page colour's label, over the button; a picture on each page
        TextView word = guide.findViewById(R.id.activity_guide_btn_start_blue);
        // The button itself carries no text; the visible word is a separate TextView, and the
        // rectangle check below requires that label to lie wholly inside the button's visible
        // area.
        assertEquals("", button.getText().toString());
        assertEquals(guide.getString(R.string.start), word.getText().toString());
        Rect face = new Rect();
        Rect label = new Rect();
        button.getGlobalVisibleRect(face);
        assertTrue(word.getGlobalVisibleRect(label) && face.contains(label));
        for (int page = 0; page < 4; page++) {
            // Pager fragments are looked up by the tag FragmentPagerAdapter gives them,
            // "android:switcher:" plus the pager id and page index, so each page can be checked
            // for its picture without swiping.
            View shown = guide.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.activity_guide_viewpager + ":" + page).getView();
            assertNotNull(TestApp.find(shown, ImageView.class).getDrawable());
            // On page 3, the last, the loop stops before clicking, so the click below is the one
            // that leaves the guide; the three earlier clicks move pages 0 to 1, 1 to 2 and 2 to
            // 3, each after one second of animation time.
            if (page == 3) {
                break;
            }
            button.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(page + 1, pager.getCurrentItem());
        }
        button.performClick();
        next(guide, MainActivity.class);
        // Leaving the guide must clear this flag; the second launcher below relies on it to go
        // straight to MainActivity.
        assertFalse(AppContext.getInstance().commonSetting.isShowGuidePage());

        // a later start, with the guide seen, goes straight to MainActivity, which asks for an account
        LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        settle();
        Intent main = next(again, MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Started intents without a component are printed and skipped; the first one with a
        // component must be the provider picker.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null && started.getComponent() == null) {
            System.out.println("also started: " + started);
        }
        assertEquals(AddAccountProviderActivity.class.getName(), started.getComponent().getClassName());

        // the picker: every provider's row, a row high, can be scrolled to whole and tapped
        AddAccountProviderActivity picker = Robolectric.buildActivity(AddAccountProviderActivity.class, started).setup().get();
        // Rows are found through the Google row's parent, so every child of that parent counts as
        // a provider row.
        ViewGroup rows = (ViewGroup) picker.findViewById(R.id.img_google).getParent();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Each row must have a height above zero and below a quarter of the window, for
            // example under 480 px in a 1920 px tall decor view; the row index is the failure
            // message.
            assertTrue(i + "", row.getHeight() > 0 && row.getHeight() < picker.getWindow().getDecorView().getHeight() / 4);
            // Asks the scrolling parent to bring the whole row into view at once; the visible
            // rectangle must then be as tall as the row, so no part of it is clipped.
            row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
            Rect seen = new Rect();
            assertTrue(i + "", row.getGlobalVisibleRect(seen) && seen.height() == row.getHeight());
            row.performClick();
            next(picker, null);
        }
    }
}
