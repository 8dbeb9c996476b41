/*
 * Checks that attachments opened for one contact come only from mails with that contact. ann sends
 * bob.pdf to bob and cid.pdf to cid. NewAttachmentActivity is then started with bob's mailbox, and
 * the file page's shown rows are read. Two rows are expected, ann's Sent copy and bob's Inbox
 * copy, and both must be titled bob.pdf.
 */
package com.belrador.letterchat.ui.activities.attachments;

import android.app.Activity;
import android.view.View;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.data.CMAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.belrador.letterchat.ui.activities.attachments.AttachmentsTest.page;
import static com.belrador.letterchat.ui.activities.attachments.AttachmentsTest.send;
import static com.belrador.letterchat.ui.activities.attachments.AttachmentsTest.views;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Attachments from a contact's page: the files come from SEARCH by that contact, not from the whole list. */
@RunWith(RobolectricTestRunner.class)
public class ContactAttachmentsTest {

    @Test
    public void aContactsAttachmentsHoldOnlyTheMailsWithThatContact() throws Exception {
        CMAccount ann = TestApp.signIn("ann@example.org");
        CMAccount bob = TestApp.signIn("bob@example.org");
        send(ann, bob, "For Bob", "bob.pdf", "one".getBytes("UTF-8"));
        // cid signs in only after the first mail and then receives cid.pdf from ann, a file that
        // must not appear on bob's page.
        CMAccount cid = TestApp.signIn("cid@example.org");
        send(ann, cid, "For Cid", "cid.pdf", "two".getBytes("UTF-8"));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewAttachmentActivity.start(host, bob.mailbox);
        NewAttachmentActivity activity = Robolectric.buildActivity(NewAttachmentActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        final View files = page(activity, NewAttachmentFileFragment.class).getView();
        TestApp.runUntil(() -> views(files, R.id.view_item_attachments_file_new_rl_container).size() == 2);
        // run(500) is called after the count reaches two, so a late cid.pdf row would have time to
        // show before the count and titles are checked.
        TestApp.run(500);
        List<View> rows = views(files, R.id.view_item_attachments_file_new_rl_container);
        assertEquals(2, rows.size());
        for (View row : rows) {
            assertEquals("bob.pdf", ((AttachmentFileFragment.FileItemState) row.getTag()).item.title);
        }
    }
}
