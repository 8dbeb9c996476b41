package com.belrador.letterchat.ui.activities;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.belrador.letterchat.R;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: launch, the first-run guide and the privacy page. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** Lets the application finish its start (settings, database, init broadcast) and the launcher wait. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(AppContext.getInstance().workHandler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void firstRunShowsStartAndPrivacyTheGuideLeadsToMainAndALaterStartGoesStraightThere() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        settle();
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
        View button = guide.findViewById(R.id.activity_guide_btn_start);
        for (int page = 0; page < 3; page++) {
            button.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(page + 1, pager.getCurrentItem());
        }
        button.performClick();
        next(guide, MainActivity.class);
        assertFalse(AppContext.getInstance().commonSetting.isShowGuidePage());

        // a later start, with the guide seen, goes straight to MainActivity, which asks for an account
        LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        settle();
        Intent main = next(again, MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null && started.getComponent() == null) {
            System.out.println("also started: " + started);
        }
        assertEquals(AddAccountProviderActivity.class.getName(), started.getComponent().getClassName());
    }
}
