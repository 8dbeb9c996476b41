/*
 * Drives a Yahoo sign-in from the provider picker to a stored account, all within Robolectric.
 * Clicking the Yahoo image in the picker starts YahooOauthActivity, which the test then builds
 * from that intent. It checks that the web view loaded a Yahoo login address, then hands a
 * finished redirect page straight to the view's WebViewClient. Afterwards MainActivity must be
 * started, the activity must end with RESULT_OK, and AccountCenter must hold a yahoo account.
 */
package com.belrador.letterchat.ui.activities.addaccount;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.ui.activities.addaccount.oauth.yahoo.YahooOauthActivity;
import com.belrador.letterchat.ui.activities.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.belrador.letterchat.TestApp.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Yahoo: the picker opens YahooOauthActivity; the redirect's code registers the account the backend names. */
@RunWith(RobolectricTestRunner.class)
public class YahooAccountTest {

    @Test
    public void theYahooRedirectRegistersTheAccount() throws Exception {
        TestApp.backend();
        TestApp.settle();
        AddAccountProviderActivity providers = Robolectric.buildActivity(AddAccountProviderActivity.class,
                new Intent().putExtra("type", true)).setup().get();
        providers.findViewById(R.id.img_yahoo).performClick();
        Intent intent = next(providers, YahooOauthActivity.class);

        YahooOauthActivity yahoo = Robolectric.buildActivity(YahooOauthActivity.class, intent).setup().get();
        WebView view = yahoo.findViewById(R.id.web_outlook);
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("https://api.login.yahoo.com/"));
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://oauth.example/v1.1/yahoooauth?code=code-yuki@yahoo.com");

        next(yahoo, MainActivity.class);
        assertEquals(Activity.RESULT_OK, shadowOf(yahoo).getResultCode());
        // The account is looked up by mailbox, and its provider field must read exactly "yahoo".
        CMAccount account = AccountCenter.getInstance().getAccountByMailbox("yuki@yahoo.com");
        assertNotNull(account);
        assertEquals("yahoo", account.provider);
    }
}
