package com.belrador.letterchat.ui.activities.main;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.ui.activities.addaccount.AddAccountProviderActivity;
import com.belrador.letterchat.ui.layout.TabHostLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A session ended on the server (status 20 with client_errors) marks the account invalid and offers to log in again. */
@RunWith(RobolectricTestRunner.class)
public class SessionRevokedTest {

    @Test
    public void anEndedSessionMarksTheAccountInvalidAndOffersToLogInAgain() throws Exception {
        final CMAccount gina = TestApp.signIn("gina@gmail.com");
        // the session ends on the server (as when the account is signed out elsewhere)
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("letterchat.debug.host") + "/unregister").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("token=" + URLEncoder.encode(gina.cmToken, "UTF-8")).getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());

        // opening the Me tab asks for the profile; the answer is status 20 with client_errors
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHostLayout) main.findViewById(R.id.layout_main_tabhost)).getItem(2).tabLayout.performClick();
        TestApp.runUntil(() -> !gina.isValid && ShadowDialog.getLatestDialog() != null);
        assertFalse(gina.isValid);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // the whole message, the address apart from the sentence, on a dialog of a usable width
        String message = ((TextView) dialog.findViewById(R.id.content_text)).getText().toString();
        assertTrue(message, message.startsWith("gina@gmail.com Settings"));
        assertTrue(dialog.getWindow().getDecorView().getWidth() > main.getResources().getDisplayMetrics().widthPixels / 2);
        assertEquals(main.getString(R.string.delete_account), ((TextView) dialog.findViewById(R.id.cancel_button)).getText().toString());

        // "log in again" leads to the add-account screens
        dialog.findViewById(R.id.confirm_button).performClick();
        Intent intent;
        do {
            intent = shadowOf(main).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null
                || !AddAccountProviderActivity.class.getName().equals(intent.getComponent().getClassName())));
        assertNotNull(intent);
    }
}
