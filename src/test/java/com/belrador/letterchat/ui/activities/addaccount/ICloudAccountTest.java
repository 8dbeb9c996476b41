/*
 * Checks the iCloud path for provider type 5. The address is first registered on the backend with
 * an app-specific password, so logging in with another password brings up a dialog showing the
 * iCloud login tip. Confirming it opens ICloudWebviewActivity for the address; the test returns a
 * grouped password as that activity's result and expects the account to be added.
 */
package com.belrador.letterchat.ui.activities.addaccount;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.ui.activities.addaccount.oauth.icloud.ICloudWebviewActivity;
import com.belrador.letterchat.ui.activities.main.MainActivity;
import com.belrador.letterchat.ui.layout.ValidateInputView;
import com.belrador.letterchat.ui.layout.ValidateInputWithAutoCompleteView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.belrador.letterchat.TestApp.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** iCloud: the account password is refused (13); the app-specific password read on Apple's page, dashes dropped, signs in. */
@RunWith(RobolectricTestRunner.class)
public class ICloudAccountTest {

    @Test
    public void aRefusedPasswordLeadsToTheAppSpecificPassword() throws Exception {
        TestApp.backend();
        TestApp.settle();
        // Registered as 16 letters without dashes; the result below sends them in four groups of
        // four, abcd-efgh-ijkl-mnop, so the login succeeds only if the dashes are removed before
        // the password is used.
        PasswordAccountTest.registerElsewhere("ian@icloud.com", "abcdefghijklmnop");

        AddAccountActivity add = Robolectric.buildActivity(AddAccountActivity.class,
                new Intent().putExtra("ACTION_PROVIDER_SET", 5)).setup().get();
        ((ValidateInputWithAutoCompleteView) add.findViewById(R.id.layout_add_account_email)).getEditText().setText("ian@icloud.com");
        ((ValidateInputView) add.findViewById(R.id.layout_add_account_password)).getEditText().setText("apple-id-password");
        add.findViewById(R.id.layout_add_account_btn).performClick();
        // The refusal arrives after background work, so the test waits until a dialog has been
        // shown.
        TestApp.runUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(add.getString(R.string.icloud_login_tip), ((TextView) dialog.findViewById(R.id.content_text)).getText().toString());

        dialog.findViewById(R.id.confirm_button).performClick();
        Intent web = next(add, ICloudWebviewActivity.class);
        assertEquals("ian@icloud.com", web.getStringExtra("email"));
        // Apple's page can't load here; it hands back the password as it shows it, in groups
        org.robolectric.Shadows.shadowOf(add).receiveResult(web, Activity.RESULT_OK, new Intent().putExtra("password", "abcd-efgh-ijkl-mnop"));
        next(add, MainActivity.class);
        assertNotNull(AccountCenter.getInstance().getAccountByMailbox("ian@icloud.com"));
    }
}
