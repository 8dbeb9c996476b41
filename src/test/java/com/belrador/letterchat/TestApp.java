package com.belrador.letterchat;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.ui.activities.addaccount.ILoginListener;
import com.belrador.letterchat.ui.activities.addaccount.oauth.google.GMailLoginHelper;
import com.belrador.letterchat.ui.activities.main.MainActivity;
import com.common.lib.navigation.NavBarMenuItem;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.time.Duration;

import backend.MailBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the app's start run to its end, the mail backend stand-in on the port
 * that surefire points the app's debug host at (letterchat.debug.host), and time passing as on a device.
 */
public final class TestApp {
    private static MailBackend sBackend;

    private TestApp() {
    }

    /** Starts the backend stand-in once per test JVM. */
    public static synchronized MailBackend backend() throws IOException {
        if (sBackend == null) {
            String host = System.getProperty("letterchat.debug.host");
            sBackend = MailBackend.start(Integer.parseInt(host.substring(host.indexOf(':') + 1)));
        }
        return sBackend;
    }

    /** Lets the app's start (settings, database, the work thread's asyncInitialize) finish. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(AppContext.getInstance().workHandler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run with real time, so HTTP answers and timers arrive. */
    public static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Pulls a SwipeRefreshLayout down from its list's top as a finger does and runs until the spinner's move to its place
     * has ended, which calls the refresh listener. That end comes in a drawn frame: the test runs in NATIVE graphics and
     * turns on real draw traversals (ShadowView.setUseRealDrawTraversals) before it builds the activity.
     */
    public static void pullDown(View layout) throws InterruptedException {
        run(100); // a pending layout (a scroll to the top) first
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 10 + 60 * i, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 610, 0));
        run(300);
    }

    /** Runs until the condition holds, for at most twenty seconds (a slower machine may need them). */
    public static void runUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            run(50);
        }
    }

    /** Signs an address in as the sign-in stand-in does (auth code "code-" + address) and waits for the account. */
    public static CMAccount signIn(final String address) throws Exception {
        backend();
        settle();
        new GMailLoginHelper().gmailLogin(address, "code-" + address, new ILoginListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(com.belrador.letterchat.common.exception.CMException e) {
                throw new AssertionError(e.code + " " + e.message);
            }
        });
        // the account is stored first; its own contact comes with the profile in the reply's meta
        runUntil(() -> AccountCenter.getInstance().getAccountByMailbox(address) != null
                && ContactCenter.getInstance().getAccountContact(address) != null);
        CMAccount account = AccountCenter.getInstance().getAccountByMailbox(address);
        assertNotNull(address, account);
        return account;
    }

    /** Builds the main screen and opens its tab at index (1 is Contacts) as a tap on the tab does. */
    public static MainActivity mainTab(int index) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.layout_main_tabhost)).getChildAt(index).performClick();
        return main;
    }

    /** Runs the app until it starts an activity (one with a component unless expected is null), which must be of the class expected. */
    public static Intent next(final Activity activity, final Class<?> expected) throws Exception {
        final Intent[] found = new Intent[1];
        runUntil(() -> {
            Intent intent;
            while (found[0] == null && (intent = shadowOf(activity).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null || expected == null) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        assertNotNull("nothing started for " + expected, found[0]);
        if (expected != null) {
            assertEquals(expected.getName(), found[0].getComponent().getClassName());
        }
        return found[0];
    }

    /** The view under view whose tag is the nav bar menu item with this id, or null. */
    public static View menuItem(View view, int id) {
        if (view.getTag() instanceof NavBarMenuItem && ((NavBarMenuItem) view.getTag()).getItemId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = menuItem(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of the type under view, depth first, whose own visibility is VISIBLE, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, false);
    }

    /** The first view of the type under view, depth first, that is shown and is not an empty group, or null. */
    public static <T extends View> T findShown(View view, Class<T> type) {
        return find(view, type, true);
    }

    private static <T extends View> T find(View view, Class<T> type, boolean shown) {
        boolean visible = shown ? view.isShown() && !(view instanceof ViewGroup && ((ViewGroup) view).getChildCount() == 0)
                : view.getVisibility() == View.VISIBLE;
        if (type.isInstance(view) && visible) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, shown);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The TextView under v that shows exactly text, or null. */
    public static TextView textView(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the list that shows text. */
    public static View row(View list, String text) {
        ViewGroup rows = (ViewGroup) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (textView(rows.getChildAt(i), text) != null) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }
}
