/*
 * Checks the manage-storage screen against one cached message body stored directly in the
 * database. A detail of 1,500,000 characters is saved for a signed-in account, and the screen is
 * opened from the Me tab. The scan should list one account row, and Clear should empty both the
 * list and the stored size for that account, leaving the empty view visible.
 */
package com.belrador.letterchat.ui.activities.me;

import android.view.View;
import android.view.ViewGroup;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMMessageDetail;
import com.belrador.letterchat.data.store.MessageDetailDao;
import com.belrador.letterchat.ui.activities.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.belrador.letterchat.TestApp.next;
import static com.belrador.letterchat.ui.activities.me.NotificationSettingsTest.meTab;
import static org.junit.Assert.assertEquals;

/** Manage storage scans the cached message bodies per account and clears them. */
@RunWith(RobolectricTestRunner.class)
public class ManageStorageTest {

    @Test
    public void theScanShowsTheCachedBodiesAndClearingEmptiesThem() throws Exception {
        CMAccount account = TestApp.signIn("max@example.org");
        // a cached body of 1.5 MB, stored as the message detail screen stores one
        char[] body = new char[1500000];
        // Filled with one repeated character, so its length, 1,500,000, is also its size.
        Arrays.fill(body, 'x');
        CMMessageDetail detail = new CMMessageDetail();
        detail.msgId = "m-1";
        detail.account = account.mailbox;
        detail.content = new String(body);
        detail.contentType = "html";
        detail.size = detail.content.length();
        // Saved through the same dbManager the app uses, so the scan finds it as it would a real
        // cached body.
        AppContext.getInstance().dbManager.saveOrUpdate(detail);

        MainActivity main = meTab();
        main.findViewById(R.id.fragment_me_manage_storage).performClick();
        final NewManageStorageActivity storage = Robolectric.buildActivity(NewManageStorageActivity.class,
                next(main, NewManageStorageActivity.class)).setup().get();
        // The scan runs in the background. The clear view appears only once the scan is done, so
        // its presence is what the test waits for.
        TestApp.runUntil(() -> storage.findViewById(R.id.tv_clear) != null);
        final ViewGroup rows = storage.findViewById(R.id.layout_account_list);
        // One row, for the only account that has a cached body.
        assertEquals(1, rows.getChildCount());

        storage.findViewById(R.id.tv_clear).performClick();
        // Clearing is asynchronous too, so the test waits until the list is empty before checking
        // the database.
        TestApp.runUntil(() -> rows.getChildCount() == 0);
        assertEquals(0, MessageDetailDao.getMessageDetailSizeOfAccount(account.mailbox));
        assertEquals(View.VISIBLE, storage.findViewById(R.id.fragment_clear_empty_container).getVisibility());
    }
}
