/*
 * Signs in two accounts and has bob send ann a mail with a small text attachment. It moves the
 * one-message thread into the Social category on the server, then opens it from ann's Inbox row in
 * MessageDetailActivity. It checks the nav bar labels, that MessageDetailDao stores the body and
 * the WebView loads it, that tapping the attachment writes the whole file, and that a tapped link
 * reaches a VIEW intent unchanged. Sending, syncing and downloading finish asynchronously, so each
 * check waits through TestApp.runUntil.
 */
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
import com.belrador.letterchat.ui.activities.main.MainActivity;
import com.belrador.letterchat.ui.activities.message.MessageListTest;
import com.belrador.letterchat.ui.activities.thread.Mails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A one-message thread that skips the chat opens from its row as HTML, kept in message_detail, and its attachment downloads. */
@RunWith(RobolectricTestRunner.class)
public class MessageDetailTest {

    @Test
    public void aMessageOpensAsHtmlIsKeptAndItsAttachmentDownloads() throws Exception {
        CMAccount ann = TestApp.signIn("ann@example.org");
        final CMAccount bob = TestApp.signIn("bob@example.org");
        // The attachment is written under the app's files directory; its text "soup, bread" is 11
        // bytes in UTF-8, the length the download check waits for below.
        File notes = new File(AppContext.getInstance().getFilesDir(), "notes.txt");
        FileOutputStream out = new FileOutputStream(notes);
        out.write("soup, bread".getBytes("UTF-8"));
        out.close();
        List<File> files = new ArrayList<>();
        files.add(notes);
        List<CMContact> to = new ArrayList<>();
        to.add(new StrangerContact(ann.mailbox));
        // Blocks until ContactCenter holds a contact for bob's own mailbox, so the send below
        // starts only once that contact exists.
        TestApp.runUntil(() -> com.belrador.letterchat.center.ContactCenter.getInstance().getAccountContact(bob.mailbox) != null);
        // The only recipient is ann, as a StrangerContact. The subject "Menu" is what the row
        // lookup matches, and the body text is what the stored detail and the WebView data are
        // searched for.
        EmailApi.sendEmail(bob, MessageAssembler.buildMessage(null, null, null, to, bob.mailbox, "All:", "Menu", "Today's menu attached", files),
                EmailApi.MESSAGE_TYPE.New, null, null, "", 1);

        // filed under a category the one-message thread is no chat: a tap on its row in ann's Inbox opens it straight into the detail
        CMThread thread = MessageListTest.newestThread(ann);
        // The body is form-encoded. CATEGORY%3ASocial is CATEGORY:Social, and threadids is a JSON
        // array of one id, for example ["t1"], URL-encoded as a whole.
        Mails.post("/threads/move", "token=" + URLEncoder.encode(ann.cmToken, "UTF-8") + "&from_folder=INBOX&to_folder=CATEGORY%3ASocial&threadids="
                + URLEncoder.encode("[\"" + thread.id + "\"]", "UTF-8"));
        MainActivity main = Mails.openMain();
        // The drawer first picks ann's account, then her Inbox, so the list shows only her
        // threads.
        Mails.click(main.findViewById(R.id.activity_main_naviagtion_layout), ann.mailbox);
        Mails.click(main.findViewById(R.id.activity_main_naviagtion_layout), "Inbox");
        TestApp.runUntil(() -> Mails.subjects(main).contains(ann.mailbox + ":Menu"));
        Mails.row(main, "Menu").performClick();
        // TestApp.next hands back the intent that main started for MessageDetailActivity, and the
        // activity is built from it so it gets the thread's extras.
        Intent intent = TestApp.next(main, MessageDetailActivity.class);
        final MessageDetailActivity activity = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        // each icon of the nav bar shows its word under it
        for (String word : new String[]{"Move to", "Archive", "Trash", "More"}) {
            // isShown is true only if the view and every parent are visible, so a hidden label
            // under an icon fails here.
            assertTrue(word, TestApp.textView(activity.navBarLayout, word).isShown());
        }
        // The detail is stored under the thread's last message id, which for a one-message thread
        // is its only message.
        TestApp.runUntil(() -> MessageDetailDao.getMessageDetailById(thread.lastMessageId) != null);
        assertTrue(MessageDetailDao.getMessageDetailById(thread.lastMessageId).content.contains("Today's menu attached"));
        WebView web = activity.findViewById(R.id.layout_message_detail_webView);
        // The shadow records the last loadDataWithBaseURL call, so this checks the HTML the
        // WebView was given rather than anything rendered.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Today's menu attached"));

        // the attachment row downloads the file
        MessageDetailAttachmentView attachments = activity.findViewById(R.id.activity_message_detail_attachmentView);
        // Tapping the overview part of the attachment row starts the download; the path of the
        // first file model is where it lands.
        attachments.findViewById(R.id.view_item_message_detail_attachment_rl_overview).performClick();
        File saved0 = new File(attachments.getChatFileModelList().get(0).path);
        // Copied into a final local so the lambda below can capture it.
        final File saved = saved0;
        TestApp.runUntil(() -> saved.exists() && saved.length() == 11);
        assertEquals(11, saved.length());

        // a link in the mail opens as written: its encoded query stays encoded
        String link = "https://example.org/find?q=fish%26chips&to=a%40b.org";
        // A true return means the WebView does not load the link itself and the activity handles
        // it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // Earlier started intents are skipped until the first ACTION_VIEW one.
        while (!Intent.ACTION_VIEW.equals(opened.getAction())) {
            opened = shadowOf(activity).getNextStartedActivity();
        }
        // An equal data string shows that %26 and %40 were passed on without being decoded.
        assertEquals(link, opened.getDataString());
    }
}
