package com.belrador.letterchat.ui.activities.send;

import android.content.Intent;
import android.webkit.WebView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.api.EmailApi;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.MessageAssembler;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.data.StrangerContact;
import com.belrador.letterchat.data.store.MessageDetailDao;
import com.belrador.letterchat.ui.activities.message.MessageListTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: one message opens as HTML, kept in message_detail, and its attachment downloads. */
@RunWith(RobolectricTestRunner.class)
public class MessageDetailTest {

    @Test
    public void aMessageOpensAsHtmlIsKeptAndItsAttachmentDownloads() throws Exception {
        CMAccount ann = TestApp.signIn("ann@example.org");
        final CMAccount bob = TestApp.signIn("bob@example.org");
        File notes = new File(AppContext.getInstance().getFilesDir(), "notes.txt");
        FileOutputStream out = new FileOutputStream(notes);
        out.write("soup, bread".getBytes("UTF-8"));
        out.close();
        List<File> files = new ArrayList<>();
        files.add(notes);
        List<CMContact> to = new ArrayList<>();
        to.add(new StrangerContact(ann.mailbox));
        TestApp.runUntil(() -> com.belrador.letterchat.center.ContactCenter.getInstance().getAccountContact(bob.mailbox) != null);
        EmailApi.sendEmail(bob, MessageAssembler.buildMessage(null, null, null, to, bob.mailbox, "All:", "Menu", "Today's menu attached", files),
                EmailApi.MESSAGE_TYPE.New, null, null, "", 1);

        // a one-message thread opens straight into the detail, as the thread list does it
        CMThread thread = MessageListTest.newestThread(ann);
        Intent intent = new Intent().putExtra("message_id", thread.lastMessageId).putExtra("thread_id", thread.id)
                .putExtra("folder", thread.folderTag).putExtra("account_id", ann.mailbox);
        final MessageDetailActivity activity = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        // each icon of the nav bar shows its word under it
        for (String word : new String[]{"Move to", "Archive", "Trash", "More"}) {
            assertTrue(word, TestApp.textView(activity.navBarLayout, word).isShown());
        }
        TestApp.runUntil(() -> MessageDetailDao.getMessageDetailById(thread.lastMessageId) != null);
        assertTrue(MessageDetailDao.getMessageDetailById(thread.lastMessageId).content.contains("Today's menu attached"));
        WebView web = activity.findViewById(R.id.layout_message_detail_webView);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Today's menu attached"));

        // the attachment row downloads the file
        MessageDetailAttachmentView attachments = activity.findViewById(R.id.activity_message_detail_attachmentView);
        attachments.findViewById(R.id.view_item_message_detail_attachment_rl_overview).performClick();
        File saved0 = new File(attachments.getChatFileModelList().get(0).path);
        final File saved = saved0;
        TestApp.runUntil(() -> saved.exists() && saved.length() == 11);
        assertEquals(11, saved.length());
    }
}
