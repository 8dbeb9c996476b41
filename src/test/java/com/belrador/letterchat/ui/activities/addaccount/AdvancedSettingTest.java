package com.belrador.letterchat.ui.activities.addaccount;

import android.content.Intent;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.ui.activities.addaccount.oauth.imap.NewAccountSettingActivity;
import com.belrador.letterchat.ui.activities.addaccount.oauth.imap.NewExchangeSettingFragment;
import com.belrador.letterchat.ui.layout.ValidateInputView;
import com.belrador.letterchat.ui.layout.ValidateInputWithAutoCompleteView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.belrador.letterchat.TestApp.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 4, "advanced" on the Exchange screen: the manual server settings open with the address and password typed. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingTest {

    @Test
    public void advancedOpensTheExchangeSettings() throws Exception {
        TestApp.backend();
        TestApp.settle();
        AddAccountActivity add = Robolectric.buildActivity(AddAccountActivity.class,
                new Intent().putExtra("ACTION_PROVIDER_SET", 4)).setup().get();
        ((ValidateInputWithAutoCompleteView) add.findViewById(R.id.layout_add_account_email)).getEditText().setText("eve@corp.example");
        ((ValidateInputView) add.findViewById(R.id.layout_add_account_password)).getEditText().setText("pw");
        add.findViewById(R.id.tv_advanced_setting).performClick();
        Intent intent = next(add, NewAccountSettingActivity.class);
        assertEquals("exchange", intent.getStringExtra("provider"));
        assertEquals("eve@corp.example", ((IMAPSetting) intent.getSerializableExtra("setting")).email);

        NewAccountSettingActivity settings = Robolectric.buildActivity(NewAccountSettingActivity.class, intent).setup().get();
        TestApp.run(300);
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.activity_account_setting_fragmentContainer)
                instanceof NewExchangeSettingFragment);
    }
}
