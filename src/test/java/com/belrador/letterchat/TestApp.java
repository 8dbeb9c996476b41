package com.belrador.letterchat;

import android.os.Looper;

import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.ui.activities.addaccount.ILoginListener;
import com.belrador.letterchat.ui.activities.addaccount.oauth.google.GMailLoginHelper;

import java.io.IOException;
import java.time.Duration;

import backend.MailBackend;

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

    /** Runs until the condition holds, for at most ten seconds. */
    public static void runUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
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
}
