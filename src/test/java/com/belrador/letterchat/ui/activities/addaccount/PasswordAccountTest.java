/*
 * Exercises the password (IMAP) add-account screen for provider type 6: the layout order, the
 * login button's enabled state, the domain typeahead, a refused password and an accepted one.
 * registerElsewhere posts a form to the backend's /register, so the address already has a password
 * there; ICloudAccountTest uses the same helper. The screen is driven by setting text on its
 * fields and clicking LOG IN. Results are read from toasts, the account center and the next
 * started activity.
 */
package com.belrador.letterchat.ui.activities.addaccount;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListAdapter;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.ui.activities.main.MainActivity;
import com.belrador.letterchat.ui.layout.ValidateInputView;
import com.belrador.letterchat.ui.layout.ValidateInputWithAutoCompleteView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import static com.belrador.letterchat.TestApp.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A password (IMAP) account: domain typeahead, provider lookup, REGISTER with the IMAP token, a wrong password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordAccountTest {

    /** Registers an address on the stand-in as another device of its owner would. */
    static void registerElsewhere(String email, String password) throws Exception {
        // The host is read from the letterchat.debug.host system property; setDoOutput makes
        // HttpURLConnection send the request as a POST.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("letterchat.debug.host") + "/register").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // A URL-encoded form in which the token is a JSON object with type imap and the
            // password, encoded as a whole; the password is inserted with no JSON escaping, so it
            // must contain no quotes or backslashes.
            out.write(("email_address=" + URLEncoder.encode(email, "UTF-8") + "&provider=other&token="
                    + URLEncoder.encode("{\"type\":\"imap\",\"password\":\"" + password + "\"}", "UTF-8")).getBytes("UTF-8"));
        }
        // Reading the response code sends the request; any status other than 200 fails the test
        // before the UI is touched.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void anImapAccountIsAddedWithItsPasswordAndRefusedWithAnother() throws Exception {
        TestApp.backend();
        TestApp.settle();
        registerElsewhere("ivy@example.org", "right");

        AddAccountActivity add = Robolectric.buildActivity(AddAccountActivity.class,
                new Intent().putExtra("ACTION_PROVIDER_SET", 6)).setup().get();
        ValidateInputWithAutoCompleteView address = add.findViewById(R.id.layout_add_account_email);
        ValidateInputView password = add.findViewById(R.id.layout_add_account_password);
        Button login = add.findViewById(R.id.layout_add_account_btn);
        // LOG IN below the fields, and no Google button on a password screen
        assertTrue(login.getTop() > password.getBottom());
        assertFalse(add.findViewById(R.id.layout_add_account_gp_btn).isShown());

        // an empty address is refused
        password.getEditText().setText("right");
        // Only the password is filled in, so the button must stay disabled while the address is
        // empty.
        assertFalse(login.isEnabled());

        // typing suggests domains (GET_EMAIL_TYPEHEAD)
        address.getEditText().setText("ivy@g");
        // Suggestions arrive asynchronously, so the wait ends once the field has an adapter; the
        // loop below still checks for a null adapter.
        TestApp.runUntil(() -> address.editText.getAdapter() != null);
        final List<String> suggested = new ArrayList<>();
        ListAdapter adapter = address.editText.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            suggested.add(String.valueOf(adapter.getItem(i)));
        }
        // The typed prefix must yield a suggestion that keeps the local part and completes a
        // domain beginning with g.
        assertTrue(suggested.toString(), suggested.contains("ivy@gmx.com"));

        // a wrong password: status 13 and its message
        address.getEditText().setText("ivy@example.org");
        password.getEditText().setText("wrong");
        assertTrue(login.isEnabled());
        login.performClick();
        // A toast with any text ends the wait; that text must mention the bad password, and no
        // account may have been saved.
        TestApp.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), String.valueOf(ShadowToast.getTextOfLatestToast()).contains("bad password"));
        assertNull(AccountCenter.getInstance().getAccountByMailbox("ivy@example.org"));

        // the right one: the account is saved and the main screen opens
        password.getEditText().setText("right");
        // The address is unchanged and only the password differs, so this click must succeed where
        // the first one was refused.
        login.performClick();
        next(add, MainActivity.class);
        CMAccount account = AccountCenter.getInstance().getAccountByMailbox("ivy@example.org");
        assertNotNull(account);
        // The account is saved with provider other, the same provider registerElsewhere sent.
        assertEquals("other", account.provider);
    }
}
