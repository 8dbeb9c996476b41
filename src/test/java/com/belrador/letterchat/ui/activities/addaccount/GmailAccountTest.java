/*
 * Walks the Gmail path from an empty main screen. The provider picker's Google row opens
 * AddAccountActivity, which goes straight to the Google sign-in activity; the sign-in result is
 * fed back by hand, after which the account exists and its folders and categories load. The main
 * screen then starts the GCM registration service, which the test runs until a device id is
 * stored. Finally it checks that the drawer lists the address and that each of the three tabs can
 * be selected.
 */
package com.belrador.letterchat.ui.activities.addaccount;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.gcm.CMGcmRegistrationIntentService;
import com.belrador.letterchat.ui.activities.main.MainActivity;
import com.belrador.letterchat.ui.layout.TabHostLayout;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.belrador.letterchat.TestApp.find;
import static com.belrador.letterchat.TestApp.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A Gmail account added from the main screen through Google sign-in; the main screen's three tabs open. */
@RunWith(RobolectricTestRunner.class)
public class GmailAccountTest {

    @Test
    public void gmailSignInFromTheMainScreenAddsTheAccountAndEachTabOpens() throws Exception {
        TestApp.backend();
        TestApp.settle();
        // A MainActivity with no account is expected to start the provider picker, which is then
        // built from that intent.
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        AddAccountProviderActivity providers = Robolectric.buildActivity(AddAccountProviderActivity.class,
                next(empty, AddAccountProviderActivity.class)).setup().get();
        providers.findViewById(R.id.img_google).performClick();
        Intent addIntent = next(providers, AddAccountActivity.class);

        // type 1 goes straight to Google sign-in, where the user types the address
        AddAccountActivity add = Robolectric.buildActivity(AddAccountActivity.class, addIntent).setup().get();
        Intent signInIntent = next(add, SignInHubActivity.class);
        SignInHubActivity signIn = Robolectric.buildActivity(SignInHubActivity.class, signInIntent).setup().get();
        // The first text field and the first button in the sign-in view tree are used; the address
        // typed here is the one the account is later looked up by.
        find(signIn.getWindow().getDecorView(), EditText.class).setText("gina@gmail.com");
        find(signIn.getWindow().getDecorView(), Button.class).performClick();
        // Robolectric doesn't route one activity's result to another, so the sign-in's result code
        // and intent are handed to AddAccountActivity explicitly.
        shadowOf(add).receiveResult(signInIntent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());

        Intent mainIntent = next(add, MainActivity.class);
        final CMAccount account = AccountCenter.getInstance().getAccountByMailbox("gina@gmail.com");
        assertNotNull(account);
        // Waits for both the account's folders and the shared category list, which arrive through
        // background work after the account is added.
        TestApp.runUntil(() -> account.folders != null && !AccountCenter.getInstance().getCategoryList().isEmpty());
        assertNotNull(account.folders);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        // the device registers once GCM has handed a token
        Intent gcm;
        // Skips started services until the registration service appears; the loop body is empty
        // because the condition both takes the next service and tests it.
        while (!CMGcmRegistrationIntentService.class.getName().equals((gcm = shadowOf(main).getNextStartedService()).getComponent().getClassName())) {
        }
        // The service is created and onStartCommand is called directly so the registration runs;
        // the wait below ends once it has stored a device id.
        Robolectric.buildIntentService(CMGcmRegistrationIntentService.class, gcm).create().get().onStartCommand(gcm, 0, 1);
        TestApp.runUntil(() -> AppContext.getInstance().commonSetting.getDeviceID() != null);
        assertNotNull(AppContext.getInstance().commonSetting.getDeviceID());

        TestApp.run(500);
        assertFalse(main.isFinishing());
        // the drawer lists the account
        View drawer = main.findViewById(R.id.activity_main_naviagtion_layout);
        assertTrue(Screens.texts(drawer).toString(), Screens.texts(drawer).contains("gina@gmail.com"));
        TabHostLayout tabs = main.findViewById(R.id.layout_main_tabhost);
        ViewPager pager = main.findViewById(R.id.layout_main_viewpager);
        // Tabs are visited in the order 1, 2, 0, so every tab, including tab 0 shown at start, is
        // reached by a click that changes the page.
        for (int tab : new int[]{1, 2, 0}) {
            tabs.getItem(tab).tabLayout.performClick();
            TestApp.run(300);
            assertEquals(tab, pager.getCurrentItem());
            // The fragment list is indexed by tab number, so the fragment at the selected tab's
            // position must be the visible one.
            assertTrue(main.getSupportFragmentManager().getFragments().get(tab).isVisible());
        }
    }
}
