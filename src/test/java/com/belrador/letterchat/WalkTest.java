/*
 * Walks the app by touch in one Robolectric test. Each screen is built from the intent the
 * previous screen started, found with next, and open gives it half a second of real time. touch
 * then drives each screen: it asserts that the control is shown, has a size, lies wholly inside
 * the root view and is the topmost clickable view at its centre, and only then sends a down and up
 * pair there. clickableAt and within together act as the hit test a finger would get. The steps
 * must run in order, because the backend, the signed-in account and the settings in AppContext
 * carry over from one screen to the next.
 */
package com.belrador.letterchat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.ui.activities.LauncherActivity;
import com.belrador.letterchat.ui.activities.addaccount.AddAccountActivity;
import com.belrador.letterchat.ui.activities.addaccount.AddAccountProviderActivity;
import com.belrador.letterchat.ui.activities.guide.GuideActivity;
import com.belrador.letterchat.ui.activities.main.MainActivity;
import com.belrador.letterchat.ui.activities.message.MessageListActivity;
import com.belrador.letterchat.ui.activities.send.EmailEditActivity;
import com.belrador.letterchat.ui.activities.snooze.NewSnoozeActivity;
import com.belrador.letterchat.ui.activities.thread.Mails;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;

import static com.belrador.letterchat.TestApp.find;
import static com.belrador.letterchat.TestApp.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app walked by touch on a 360x740 dp phone, from the launcher through sign-in to a conversation and its reply,
 * the tabs, a list and a dialog. Each touch lands on the centre of a control, which must have a size, lie whole on the
 * screen and be the topmost clickable view there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class WalkTest {

    /**
     * Views with a resource id show its entry name in failure messages (for example "img_google");
     * views without one (View.NO_ID is -1) fall back to toString.
     */
    private static String name(View v) {
        return v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.toString();
    }

    /** The topmost clickable view at x, y in window coordinates, as a touch finds it. */
    private static View clickableAt(View v, int x, int y) {
        Rect r = new Rect();
        // A view that is hidden, clipped away entirely or not under the point cannot take the
        // touch, and neither can any of its children, so the whole branch is skipped.
        if (!v.isShown() || !v.getGlobalVisibleRect(r) || !r.contains(x, y)) {
            return null;
        }
        if (v instanceof ViewGroup) {
            // Children are tried from last to first because later children draw on top; the first
            // hit wins, so an overlay added after the content is found before the button beneath
            // it.
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View found = clickableAt(((ViewGroup) v).getChildAt(i), x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        // A view that is not clickable and has no clickable child under the point returns null, so
        // the parent goes on to its earlier children, the way a touch falls through to what lies
        // below.
        return v.isClickable() || v.isLongClickable() ? v : null;
    }

    private static boolean within(View inner, View outer) {
        // Climbs from inner through its parents until a parent is no longer a View (the window
        // root); inner itself counts, so within(v, v) is true.
        for (View p = inner; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p == outer) {
                return true;
            }
        }
        return false;
    }

    /** Checks that a control can be touched (a size, whole on the screen, on top) and touches its centre. */
    private static void touch(View control) throws InterruptedException {
        TestApp.run(300); // what moves (a list's new rows, a pager's page) comes to rest
        String name = name(control);
        assertTrue(name + " is not shown", control.isShown());
        assertTrue(name + " is 0 px", control.getWidth() > 0 && control.getHeight() > 0);
        View root = control.getRootView();
        int[] at = new int[2];
        control.getLocationInWindow(at);
        // The control's rectangle in window coordinates; for example, a 48 px row at y 1450 ends
        // at 1498 and fails against a 1480 px high root.
        Rect place = new Rect(at[0], at[1], at[0] + control.getWidth(), at[1] + control.getHeight());
        assertTrue(name + " at " + place + " is off the screen", new Rect(0, 0, root.getWidth(), root.getHeight()).contains(place));
        int x = place.centerX();
        int y = place.centerY();
        View top = clickableAt(root, x, y);
        // The hit may be the control, a child of it (a label inside a row) or an ancestor that
        // takes the click for it; any other view there means the centre is covered.
        assertTrue(name + " is covered by " + (top == null ? null : name(top)), top != null && (within(top, control) || within(control, top)));
        long t = SystemClock.uptimeMillis();
        // Events go to the root, so they pass through the same dispatch and interception as a
        // finger, including the pager's and the list's.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, well under the long-press timeout, so the view
        // treats it as a tap.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // View posts the click itself from ACTION_UP, so the main looper must advance before the
        // handler runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * setup takes the activity through create, start, resume and visible; the run afterwards lets
     * posted work and HTTP answers arrive before the screen is touched.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestApp.run(500);
        return activity;
    }

    @Test
    public void signInTabsAConversationAListAndADialogAreReachedByTouch() throws Exception {
        ShadowView.setUseRealDrawTraversals(true); // the pager's turn to a tab runs in drawn frames
        // The backend starts before any screen, so the app's first requests reach it; settle
        // finishes the app's start.
        TestApp.backend();
        TestApp.settle();
        Context context = RuntimeEnvironment.getApplication();
        LauncherActivity launcher = open(LauncherActivity.class, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // The start button may show only after the launcher's own delay, so the test waits for it.
        TestApp.runUntil(() -> launcher.findViewById(R.id.activity_launcher_txt_start).isShown());
        touch(launcher.findViewById(R.id.activity_launcher_txt_start));
        GuideActivity guide = open(GuideActivity.class, next(launcher, GuideActivity.class));
        touch(guide.findViewById(R.id.activity_guide_txt_skip));
        // With no account yet, the main screen starts the provider list by itself, which next
        // picks up.
        MainActivity empty = open(MainActivity.class, next(guide, MainActivity.class));

        // sign-in: the provider list, Google, the sign-in screen
        AddAccountProviderActivity providers = open(AddAccountProviderActivity.class, next(empty, AddAccountProviderActivity.class));
        touch(providers.findViewById(R.id.img_google));
        AddAccountActivity add = open(AddAccountActivity.class, next(providers, AddAccountActivity.class));
        // The sign-in intent is kept because receiveResult below must be given the same intent
        // that add started.
        Intent signInIntent = next(add, SignInHubActivity.class);
        SignInHubActivity signIn = open(SignInHubActivity.class, signInIntent);
        touch(find(signIn.getWindow().getDecorView(), EditText.class));
        find(signIn.getWindow().getDecorView(), EditText.class).setText("walt@gmail.com");
        touch(find(signIn.getWindow().getDecorView(), Button.class));
        // Activities built separately get no result from each other, so the sign-in screen's
        // result code and data are handed back to add by hand.
        shadowOf(add).receiveResult(signInIntent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        Intent mainIntent = next(add, MainActivity.class);
        // A mail from an outside address to the signed-in mailbox, with subject "walk", which the
        // thread list must come to show.
        Mails.send(Mails.outsider("nina@example.org"), "walt@gmail.com", "walk");

        // the mail tab: the first-run tips are touched away, then the thread opens its conversation
        MainActivity main = open(MainActivity.class, mainIntent);
        // The tips can appear at any round, so each round touches them away if they are shown; the
        // wait ends once a row shows "walk".
        TestApp.runUntil(() -> {
            View tips = main.findViewById(R.id.showcase_button);
            if (tips != null && tips.isShown()) {
                touch(tips);
            }
            return TestApp.textView(main.findViewById(R.id.fragment_thread_recycler), "walk") != null;
        });
        View row = TestApp.row(main.findViewById(R.id.fragment_thread_recycler), "walk");
        touch(row);
        MessageListActivity conversation = open(MessageListActivity.class, next(main, MessageListActivity.class));
        View field = conversation.findViewById(R.id.view_input_bar_edit_content);
        touch(field);
        assertTrue(field.hasFocus());
        touch(conversation.findViewById(R.id.view_input_bar_ll_content)); // Reply to all
        assertEquals("REPLY", next(conversation, EmailEditActivity.class).getStringExtra("type"));

        // the tabs, a row of the Me list and the dialog it opens
        ViewGroup tabs = main.findViewById(R.id.layout_main_tabhost);
        ViewPager pager = main.findViewById(R.id.layout_main_viewpager);
        // Touching tab 1 and then tab 2 must turn the pager to the same index.
        for (int tab : new int[]{1, 2}) {
            touch(tabs.getChildAt(tab));
            assertEquals(tab, pager.getCurrentItem());
        }
        View snoozeRow = main.findViewById(R.id.fragment_me_snooze);
        // With immediate true, the parents scroll at once, so the row lies whole on the screen
        // before touch checks it.
        snoozeRow.requestRectangleOnScreen(new Rect(0, 0, snoozeRow.getWidth(), snoozeRow.getHeight()), true); // scrolled to
        touch(snoozeRow);
        NewSnoozeActivity snooze = open(NewSnoozeActivity.class, next(main, NewSnoozeActivity.class));
        int before = AppContext.getInstance().commonSetting.getSnoozeItem();
        touch(snooze.findViewById(R.id.time_pick_later));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = dialog.findViewById(R.id.listview);
        // When the stored value is 1, row 2 is touched, and otherwise row 1, so the value read
        // afterwards must differ from before.
        touch(choices.getChildAt(before == 1 ? 2 : 1));
        assertNotEquals(before, AppContext.getInstance().commonSetting.getSnoozeItem());
    }
}
