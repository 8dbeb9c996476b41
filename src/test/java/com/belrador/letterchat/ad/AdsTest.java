/*
 * Checks every ad placement for a user who is not VIP, then subscribes the user and checks that
 * the ads are gone. post sends a form to the backend at letterchat.debug.host under /2.0.debug, as
 * another client would. subscribe posts a purchase and builds a main screen so the app checks the
 * subscription again. sendBringsTheAd sends a mail from the compose screen and looks through the
 * activities it started for the ad window. The test relies on ADManager and
 * AppContext.commonSetting keeping their state, so the ad checks must come before subscribe.
 */
package com.belrador.letterchat.ad;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.ad.widgets.ADFBContentContactView;
import com.belrador.letterchat.ad.widgets.ADFBContentLockScreenView;
import com.belrador.letterchat.ad.widgets.ADFBContentDrawerView;
import com.belrador.letterchat.ad.widgets.ADFBContentThreadView;
import com.belrador.letterchat.ad.widgets.ADWindow;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.ui.activities.main.MainActivity;
import com.belrador.letterchat.ui.activities.send.EmailEditActivity;
import com.belrador.letterchat.ui.layout.FlexBoxInputEmailView;
import com.belrador.letterchat.ui.layout.TabHostLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import static com.belrador.letterchat.TestApp.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The units AD_UNITS hands out, their ads where the app places them (thread list, contacts, drawer, after a send), and VIP turning them off. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** The user subscribes elsewhere; the app's next start hears it from VIP_SUBSCRIPTION_CHECK. */
    public static void subscribe(String mailbox) throws Exception {
        // The purchase JSON carries the mailbox as developerPayload and the current time as
        // purchaseTime, URL-encoded as one form field.
        post("/vip/subscription", "purchase=" + URLEncoder.encode("{\"orderId\":\"GPA.1\",\"packageName\":\"com.belrador.letterchat\","
                + "\"productId\":\"com.belrador.letterchat.purchase.vip.monthly\",\"purchaseTime\":" + System.currentTimeMillis()
                + ",\"purchaseState\":0,\"developerPayload\":\"" + mailbox + "\",\"purchaseToken\":\"tok-1\",\"autoRenewing\":true}", "UTF-8"));
        Robolectric.buildActivity(MainActivity.class).setup();
        // runUntil returns quietly if the VIP flag never turns on, which is why the caller asserts
        // the flag again.
        TestApp.runUntil(() -> AppContext.getInstance().commonSetting.getVIPStatus());
    }

    /** A form POST to the backend stand-in, as another client of the user's would make it. */
    static void post(String path, String form) throws Exception {
        // The URL is the host:port from the system property, then /2.0.debug, then the path, for
        // example /2.0.debug/messages/send.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("letterchat.debug.host")
                + "/2.0.debug" + path).openConnection();
        // With output on, HttpURLConnection sends the request as a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // getResponseCode sends the request and reads the status; any answer other than 200 fails
        // the test.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    /**
     * Each ad layout shows its title in a view with the same id, so one lookup serves the thread,
     * contact, lock screen and window ads.
     */
    static String title(View adView) {
        return ((TextView) adView.findViewById(R.id.layout_ad_facebook_title)).getText().toString();
    }

    /** Sends a mail from the compose screen as the user does; true when the after-send ad was started once it went out. */
    static boolean sendBringsTheAd(String to) throws Exception {
        // Reset so the toast checked below comes from this send and not from an earlier one.
        ShadowToast.reset();
        EmailEditActivity edit = Robolectric.buildActivity(EmailEditActivity.class, new Intent().putExtra("from", true)).setup().get();
        ((EditText) edit.findViewById(R.id.layout_email_edit_input_view)).setText("Hello");
        ((FlexBoxInputEmailView) edit.findViewById(R.id.layout_email_edit_to)).getEditView().setText(to + " ");
        TestApp.menuItem(edit.getWindow().getDecorView(), R.id.action_email_send).performClick();
        // The wait ends silently after twenty seconds, so the assertion after it fails if the mail
        // never went out.
        TestApp.runUntil(() -> "send succeed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("send succeed", ShadowToast.getTextOfLatestToast());
        boolean ad = false;
        // Takes every activity the compose screen started; each ad window among them is built and
        // its title checked, and any other intent is skipped.
        for (Intent started; (started = shadowOf(edit).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && ADWindow.class.getName().equals(started.getComponent().getClassName())) {
                ad = true;
                ADWindow window = Robolectric.buildActivity(ADWindow.class, started).setup().get();
                assertTrue(title(window.findViewById(R.id.layout_ad_window_ad_container)).startsWith("Sponsored"));
            }
        }
        return ad;
    }

    @Test
    public void aUserWhoIsNotVipSeesAdsInTheThreadAndContactListsAndVipTakesThemAway() throws Exception {
        CMAccount a = TestApp.signIn("ann@example.org");
        for (int i = 0; i < 3; i++) {
            post("/messages/send", "token=" + URLEncoder.encode(a.cmToken, "UTF-8") + "&msgType=new&meta="
                    + URLEncoder.encode("{\"to\":{\"" + a.mailbox + "\":\"Ann\"},\"subject\":\"Note " + i + "\",\"parts\":[\"hi\"]}", "UTF-8"));
        }
        // the start asked AD_UNITS for the units; the ad SDK stand-in fills them
        TestApp.runUntil(() -> ADManager.getInstance().recycleBin.count() > 0);
        // The thread list's placements must include the first thread unit, or no ad can appear
        // among the threads.
        assertTrue(ADManager.getInstance().getThreadPosition().contains(ADUnitEnum.ADUnit_Thread_1));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.runUntil(() -> find(main.findViewById(R.id.fragment_thread_recycler), ADFBContentThreadView.class) != null);
        View threadAd = find(main.findViewById(R.id.fragment_thread_recycler), ADFBContentThreadView.class);
        assertNotNull("an ad in the thread list", threadAd);
        assertTrue(title(threadAd), title(threadAd).startsWith("Sponsored"));

        TabHostLayout tabs = find(main.getWindow().getDecorView(), TabHostLayout.class);
        // Index 1 is the Contacts tab.
        tabs.getChildAt(1).performClick();
        TestApp.runUntil(() -> find(main.findViewById(R.id.layout_contacts_recycler), ADFBContentContactView.class) != null);
        View contactAd = find(main.findViewById(R.id.layout_contacts_recycler), ADFBContentContactView.class);
        assertNotNull("an ad in the contacts list", contactAd);
        assertTrue(title(contactAd), title(contactAd).startsWith("Sponsored"));
        // the lock screen's ad has a layout of its own, without the arrow
        View lockAd = ADManager.getInstance().getView(main, ADUnitEnum.ADUnit_LockScreen);
        // The lock screen unit must give the lock screen's own view type, not the contact or
        // thread one.
        assertTrue(lockAd instanceof ADFBContentLockScreenView);
        assertTrue(title(lockAd), title(lockAd).startsWith("Sponsored"));

        // the drawer's top ad is put in place as it closes
        DrawerLayout drawer = find(main.getWindow().getDecorView(), DrawerLayout.class);
        // Passing false opens and closes the drawer without animation, so a short run is enough.
        drawer.openDrawer(GravityCompat.START, false);
        drawer.closeDrawer(GravityCompat.START, false);
        TestApp.run(200);
        assertNotNull("an ad on top of the drawer", find(drawer, ADFBContentDrawerView.class));
        assertTrue("the after-send ad", sendBringsTheAd(a.mailbox));

        // Checked before subscribing, so the later flag can only come from the subscription.
        assertFalse(AppContext.getInstance().commonSetting.getVIPStatus());
        subscribe(a.mailbox);
        assertTrue(AppContext.getInstance().commonSetting.getVIPStatus());
        // Once the user is VIP, the contact list unit is no longer handed out.
        assertNull(ADManager.getInstance().getAdUnit(ADUnitEnum.ADUnit_Contact_List));
        assertFalse("an after-send ad for VIP", sendBringsTheAd(a.mailbox));
        drawer.openDrawer(GravityCompat.START, false);
        TestApp.run(200);
        assertNull("no ad in the open drawer", find(drawer, ADFBContentDrawerView.class));
        MainActivity vip = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView threads = vip.findViewById(R.id.fragment_thread_recycler);
        // A new main screen waits until its list holds more than three items, so it has loaded
        // before the test checks that no ad is among them.
        TestApp.runUntil(() -> threads.getAdapter().getItemCount() > 3);
        assertTrue(threads.getAdapter().getItemCount() > 3);
        assertNull(find(threads, ADFBContentThreadView.class));
        assertNull(find(vip.getWindow().getDecorView(), ADFBContentContactView.class));
    }
}
