/*
 * Covers NewOutlookWebActivity, the browser-based login for Outlook-family accounts. The first
 * test opens it from the provider picker's Hotmail row and checks the first URL loaded. It then
 * calls the WebViewClient's onPageFinished with a redirect that carries a code, after which the
 * activity finishes into MainActivity and an account with provider windows and a token exists. The
 * second test raises an SSL error through the same client and checks that tapping the dialog's
 * positive button cancels the load instead of proceeding.
 */
package com.belrador.letterchat.ui.activities.addaccount;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.ui.activities.addaccount.oauth.outlook.NewOutlookWebActivity;
import com.belrador.letterchat.ui.activities.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSslErrorHandler;

import java.util.Date;

import static com.belrador.letterchat.TestApp.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An Outlook-family account through NewOutlookWebActivity; the login ends on the redirect it watches for. */
@RunWith(RobolectricTestRunner.class)
public class OutlookAccountTest {

    @Test
    public void theRedirectWithTheCodeRegistersTheAccount() throws Exception {
        TestApp.backend();
        TestApp.settle();
        AddAccountProviderActivity providers = Robolectric.buildActivity(AddAccountProviderActivity.class,
                new Intent().putExtra("type", true)).setup().get();
        providers.findViewById(R.id.img_hotmail).performClick();
        Intent webIntent = next(providers, NewOutlookWebActivity.class);
        // 7 is the provider type the web login is started with, the same value the second test
        // passes when it builds the activity directly.
        assertEquals(7, webIntent.getIntExtra("ACTION_PROVIDER_SET", 0));

        NewOutlookWebActivity web = Robolectric.buildActivity(NewOutlookWebActivity.class, webIntent).setup().get();
        WebView view = web.findViewById(R.id.web_outlook);
        // Robolectric's WebView fetches nothing; the shadow only records the last URL passed to
        // loadUrl.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("https://login.microsoftonline.com/"));
        // the login pages can't load here; the page that ends the login is the redirect with the code
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://oauth.example/v1.1/msoauth?code=code-olly@hotmail.com&state=1");

        next(web, MainActivity.class);
        assertTrue(web.isFinishing());
        CMAccount account = AccountCenter.getInstance().getAccountByMailbox("olly@hotmail.com");
        assertNotNull(account);
        assertEquals("windows", account.provider);
        assertNotNull(account.cmToken);
    }

    @Test
    public void anUntrustedCertificateOnTheLoginPageIsNotTrustedWhenTheUserTapsOk() throws Exception {
        TestApp.backend();
        TestApp.settle();
        NewOutlookWebActivity web = Robolectric.buildActivity(NewOutlookWebActivity.class,
                new Intent().putExtra("ACTION_PROVIDER_SET", 7)).setup().get();
        WebView view = web.findViewById(R.id.web_outlook);
        // A real SslErrorHandler, whose shadow records whether proceed or cancel was called on it.
        SslErrorHandler handler = new SslErrorHandler();
        // The error is SSL_UNTRUSTED, with a certificate from an unknown issuer, raised for the
        // login URL.
        SslCertificate certificate = new SslCertificate("login.example", "Unknown CA", new Date(), new Date());
        shadowOf(view).getWebViewClient().onReceivedSslError(view, handler,
                new SslError(SslError.SSL_UNTRUSTED, certificate, "https://login.microsoftonline.com/"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets any work posted by the dialog button run before the handler's calls are checked.
        TestApp.run(100);
        ShadowSslErrorHandler shadow = Shadow.extract(handler);
        assertFalse(shadow.wasProceedCalled());
        assertTrue(shadow.wasCancelCalled());
    }
}
