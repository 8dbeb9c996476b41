/*
 * Checks signatures made from the Me tab. In the first test, a signature is written on the detail
 * screen and saved from its nav bar. It must then show in the list, be what SignatureManager
 * returns for the account, and be stored last in commonSetting with the account as its first
 * email. Then the list's first nav action is used twice: once to enter edit mode, and again, after
 * the new row is tapped, to delete that row. The count and the stored list must both drop by one.
 * The second test checks that a tap on position 0 of the list starts no screen.
 */
package com.belrador.letterchat.ui.activities.me;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.SignatureManager;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.SignatureModel;
import com.belrador.letterchat.ui.activities.main.MainActivity;
import com.belrador.letterchat.ui.activities.setting.signature.SignatureDetailActivity;
import com.belrador.letterchat.ui.activities.setting.signature.SignatureListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.belrador.letterchat.TestApp.next;
import static com.belrador.letterchat.ui.activities.me.NotificationSettingsTest.meTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new signature from the Me tab is listed, kept and used for the account chosen. */
@RunWith(RobolectricTestRunner.class)
public class SignatureTest {

    @Test
    public void aNewSignatureIsListedKeptAndUsedForTheAccount() throws Exception {
        CMAccount account = TestApp.signIn("sia@example.org");
        MainActivity main = meTab();
        main.findViewById(R.id.fragment_me_signature).performClick();
        SignatureListActivity list = Robolectric.buildActivity(SignatureListActivity.class, next(main, SignatureListActivity.class)).setup().get();
        ListView rows = list.findViewById(R.id.activity_signature_listview);
        // The count before adding is kept, so the checks hold whatever signatures already exist.
        int before = rows.getAdapter().getCount();

        list.findViewById(R.id.activity_signature_add_btn).performClick();
        SignatureDetailActivity detail = Robolectric.buildActivity(SignatureDetailActivity.class,
                next(list, SignatureDetailActivity.class)).setup().get();
        ((EditText) detail.findViewById(R.id.activity_signature_detail_edit)).setText("Sia\nsent from the road");
        // the nav bar's Save
        ((ViewGroup) detail.findViewById(R.id.layout_nav_bar_action)).getChildAt(0).performClick();
        // Saving finishes the detail screen on the spot. The short run that follows lets the list
        // refresh.
        assertTrue(detail.isFinishing());
        TestApp.run(100);

        assertEquals(before + 1, rows.getAdapter().getCount());
        // Saving while one account is signed in makes this signature the one SignatureManager
        // gives for that account.
        assertEquals("Sia\nsent from the road", SignatureManager.getInstance().getSignature(account.mailbox).content);
        List<SignatureModel> stored = AppContext.getInstance().commonSetting.getSignatureList();
        // The new signature is the last entry in the stored list.
        assertEquals("Sia\nsent from the road", stored.get(stored.size() - 1).content);
        assertEquals(account.mailbox, stored.get(stored.size() - 1).emails.get(0));

        // Edit; a tap on the new signature's row checks it, and Delete removes it
        ViewGroup actions = list.findViewById(R.id.layout_nav_bar_action);
        // The same first nav button serves first as Edit and then as Delete.
        actions.getChildAt(0).performClick();
        TestApp.run(100);
        // The last visible row is taken to be the one just added, since it was appended at the
        // end.
        View row = rows.getChildAt(rows.getChildCount() - 1);
        // performClick returns true only if a listener handled the tap, which shows the row can be
        // checked.
        assertTrue(row.performClick());
        actions.getChildAt(0).performClick();
        TestApp.run(100);
        assertEquals(before, rows.getAdapter().getCount());
        // The stored list was read after the add, so its size minus one is the count once the new
        // signature is gone.
        assertEquals(stored.size() - 1, AppContext.getInstance().commonSetting.getSignatureList().size());
    }

    @Test
    public void aTapOnTheListHeaderOpensNothing() throws Exception {
        TestApp.signIn("sib@example.org");
        SignatureListActivity list = Robolectric.buildActivity(SignatureListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.activity_signature_listview);
        // Position 0 is the list's header row.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // No activity was started, so the header tap led nowhere.
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
