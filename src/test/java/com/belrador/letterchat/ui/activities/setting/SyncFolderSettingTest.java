/*
 * Opens the sync-folder list from General settings by way of AccountListActivity in its
 * sync-folder type. It picks the first account and turns off syncing for its Archive folder. The
 * change is then checked three ways: the server's userFolders, the in-memory account from
 * AccountCenter, and the stored accountSetting.
 */
package com.belrador.letterchat.ui.activities.setting;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.model.EmailFolderModel;
import com.belrador.letterchat.ui.activities.me.AccountListActivity;
import com.belrador.letterchat.ui.activities.me.SyncFolderSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.belrador.letterchat.TestApp.next;
import static com.belrador.letterchat.ui.activities.me.NotificationSettingsTest.held;
import static com.belrador.letterchat.ui.activities.me.NotificationSettingsTest.meTab;
import static com.belrador.letterchat.ui.activities.setting.GeneralSettingsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sync folders, through the account list of type 2. */
@RunWith(RobolectricTestRunner.class)
public class SyncFolderSettingTest {

    /**
     * Keeps the folder order, so an index here is the same index into the account's folders list.
     */
    private static List<String> names(List<EmailFolderModel> folders) {
        List<String> names = new ArrayList<>();
        for (EmailFolderModel folder : folders) {
            names.add(folder.real_name);
        }
        return names;
    }

    @Test
    public void aFolderSwitchedToSyncIsOnTheServerAndStaysOn() throws Exception {
        final CMAccount account = TestApp.signIn("sam@example.org");
        GeneralSettingsActivity general = open(meTab());
        general.findViewById(R.id.fragment_me_manage_sync_folder).performClick();
        Intent listIntent = next(general, AccountListActivity.class);
        // The -1 default makes a missing "type" extra fail this check.
        assertEquals(AccountListActivity.TYPE_FROM_SYC_FOLDER, listIntent.getIntExtra("type", -1));
        AccountListActivity list = Robolectric.buildActivity(AccountListActivity.class, listIntent).setup().get();
        ((ViewGroup) list.findViewById(R.id.activity_account_list)).getChildAt(0).performClick();
        SyncFolderSettingActivity sync = Robolectric.buildActivity(SyncFolderSettingActivity.class,
                next(list, SyncFolderSettingActivity.class)).setup().get();
        final RecyclerView folders = sync.findViewById(R.id.activity_sync_folder_setting_recyclerView);
        // Waits for the adapter and for more than one child, so at least one folder row has been
        // laid out.
        TestApp.runUntil(() -> folders.getAdapter() != null && folders.getChildCount() > 1);
        // The folder position comes from the account's own list rather than from the screen.
        final int archive = names(AccountCenter.getInstance().getAccountByMailbox(account.mailbox).folders).indexOf("Archive");
        // The adapter puts one row before the folders, so folder i sits at position i + 1; Archive
        // at index 2, for example, is at position 3.
        CompoundButton button = folders.findViewHolderForAdapterPosition(archive + 1).itemView.findViewById(R.id.item_sync_folders_switchButton);
        // the stand-in syncs every folder of a new account, so Archive starts on and the switch turns it off
        assertTrue(button.isChecked());
        button.performClick();
        // The switch works asynchronously, so this waits until the account in AccountCenter shows
        // Archive no longer syncing.
        TestApp.runUntil(() -> !AccountCenter.getInstance().getAccountByMailbox(account.mailbox).folders.get(archive).syncing);
        // The server's synced user folders lose only Archive, leaving exactly Drafts, Trash and
        // Spam in that order.
        assertEquals(Arrays.asList("Drafts", "Trash", "Spam"), held(account.mailbox).userFolders);
        assertFalse(AccountCenter.getInstance().getAccountByMailbox(account.mailbox).folders.get(archive).syncing);
        // The stored account list's first entry is the one account this test signed in, so the
        // change was also persisted.
        assertFalse(AppContext.getInstance().accountSetting.getAccounts().get(0).folders.get(archive).syncing);
    }
}
