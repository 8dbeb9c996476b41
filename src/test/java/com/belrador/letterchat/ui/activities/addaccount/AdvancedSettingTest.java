/*
 * Covers the manual server settings reached through the add-account screen's advanced link. The
 * helper fills in an address and a password for a given provider type and returns the intent for
 * NewAccountSettingActivity. One test checks that type 4 opens the Exchange fragment, with the
 * address carried in the IMAPSetting extra. The other fills in IMAP and SMTP hosts and ports for
 * type 6, logs in through the first menu item and expects a saved account with a token.
 */
package com.belrador.letterchat.ui.activities.addaccount;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.ui.activities.addaccount.oauth.imap.NewAccountSettingActivity;
import com.belrador.letterchat.ui.activities.addaccount.oauth.imap.NewExchangeSettingFragment;
import com.belrador.letterchat.ui.activities.main.MainActivity;
import com.belrador.letterchat.ui.layout.ValidateInputView;
import com.belrador.letterchat.ui.layout.ValidateInputWithAutoCompleteView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.belrador.letterchat.TestApp.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** "Advanced": the manual server settings open with the address and password typed, and are sent by their LOG IN. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingTest {

    /** Types the address and a password on the add-account screen of the given type and taps "advanced". */
    private static Intent advanced(int type, String email) throws Exception {
        // Called here only for its effect; the returned backend isn't used by the helper.
        TestApp.backend();
        TestApp.settle();
        // ACTION_PROVIDER_SET selects the provider type; the tests pass 4, which leads to the
        // Exchange form, and 6, which leads to the form with IMAP and SMTP fields.
        AddAccountActivity add = Robolectric.buildActivity(AddAccountActivity.class,
                new Intent().putExtra("ACTION_PROVIDER_SET", type)).setup().get();
        ((ValidateInputWithAutoCompleteView) add.findViewById(R.id.layout_add_account_email)).getEditText().setText(email);
        ((ValidateInputView) add.findViewById(R.id.layout_add_account_password)).getEditText().setText("pw");
        add.findViewById(R.id.tv_advanced_setting).performClick();
        return next(add, NewAccountSettingActivity.class);
    }

    @Test
    public void advancedOpensTheExchangeSettings() throws Exception {
        Intent intent = advanced(4, "eve@corp.example");
        assertEquals("exchange", intent.getStringExtra("provider"));
        // The settings screen gets the typed address inside a serialized IMAPSetting extra, not as
        // a plain string extra.
        assertEquals("eve@corp.example", ((IMAPSetting) intent.getSerializableExtra("setting")).email);

        NewAccountSettingActivity settings = Robolectric.buildActivity(NewAccountSettingActivity.class, intent).setup().get();
        // Lets pending work run, so the fragment is attached and the menu built before the
        // container and menu are inspected.
        TestApp.run(300);
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.activity_account_setting_fragmentContainer)
                instanceof NewExchangeSettingFragment);
        // Menu item 0 is the nav-bar LOG IN; on the Exchange form its own button must also read
        // the login string.
        assertNotNull(TestApp.menuItem(settings.getWindow().getDecorView(), 0));
        assertEquals(settings.getString(R.string.login), ((Button) settings.findViewById(R.id.layout_exchange_advace_btn)).getText().toString());
    }

    @Test
    public void theImapSettingsAreSentByTheNavBarsLogInAndAddTheAccount() throws Exception {
        NewAccountSettingActivity settings = Robolectric.buildActivity(NewAccountSettingActivity.class,
                advanced(6, "una@mail.example")).setup().get();
        TestApp.run(300);
        ((EditText) settings.findViewById(R.id.layout_imap_advace_server)).setText("imap.mail.example");
        ((EditText) settings.findViewById(R.id.layout_imap_advace_port)).setText("993");
        ((EditText) settings.findViewById(R.id.layout_smtp_advace_server)).setText("smtp.mail.example");
        ((EditText) settings.findViewById(R.id.layout_smtp_advace_port)).setText("465");
        // Tapping menu item 0 submits the four server fields together with the address and
        // password typed in the helper.
        TestApp.menuItem(settings.getWindow().getDecorView(), 0).performClick();
        next(settings, MainActivity.class);
        CMAccount account = AccountCenter.getInstance().getAccountByMailbox("una@mail.example");
        assertNotNull(account.cmToken);
    }
}
