/*
 * Sends a new mail from one signed-in account to another in the order the compose screen uses:
 * store the message, create its thread, then call EmailApi.sendEmail. It then checks the mail
 * through two read paths. The sender's Sent list must hold it after a ThreadListCenter refresh.
 * The All Inboxes list loaded by ThreadAllLoader must show it under the recipient's account. Each
 * later step waits with TestApp.runUntil on a value that a callback or the send sets.
 */
package com.belrador.letterchat.center;

import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.api.CursorActionType;
import com.belrador.letterchat.api.EmailApi;
import com.belrador.letterchat.common.exception.CMException;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.data.StrangerContact;
import com.belrador.letterchat.data.store.MessageDao;
import com.belrador.letterchat.ui.activities.thread.loader.IListLoader;
import com.belrador.letterchat.ui.activities.thread.loader.ThreadAllLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Two accounts on the backend stand-in, a mail from one to the other, both thread lists show it. */
@RunWith(RobolectricTestRunner.class)
public class SendMailTest {

    /**
     * Renders each thread as account/folderTag:subject for assertion messages, so a failed check
     * lists what the list held.
     */
    private static String subjects(List<CMThread> threads) {
        StringBuilder sb = new StringBuilder();
        for (CMThread t : threads) {
            sb.append(t.accountID).append('/').append(t.folderTag).append(':').append(t.subject).append(' ');
        }
        return sb.toString();
    }

    /**
     * Matches on account id and subject only; the folder is not checked, so the same subject in
     * another folder of that account also counts.
     */
    private static boolean has(List<CMThread> threads, String account, String subject) {
        for (CMThread t : threads) {
            if (account.equals(t.accountID) && subject.equals(t.subject)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aMailSentReachesTheRecipientsInboxAndTheSendersSent() throws Exception {
        final CMAccount ann = TestApp.signIn("ann@example.org");
        final CMAccount bob = TestApp.signIn("bob@example.org");
        // Both folder lists must be loaded, because getVirtualFolderById below reads the sender's
        // folders.
        TestApp.runUntil(() -> ann.folders != null && bob.folders != null);

        // as the compose screen sends a new mail
        List<CMContact> to = new ArrayList<>();
        to.add(new StrangerContact("bob@example.org"));
        // Only the recipient list is filled; the other two contact lists stay empty, and the
        // literal "Lunch" is the subject the thread checks look for.
        final CMMessage message = MessageAssembler.buildMessage(null, new ArrayList<CMContact>(), new ArrayList<CMContact>(), to,
                ann.mailbox, "All:", "Lunch", "At noon?", null);
        message.read_status = true;
        // A new mail starts its own thread, so its thread id is its own message id.
        message.threadId = message.msgId;
        // The message is stored and its thread created in the sender's center before the send, as
        // the compose screen does.
        MessageDao.insertOrUpdateMessage(message);
        ThreadListCenter.obtainThreadListCenter(message.accountId, message.folder).createThreadByMessage(ann.mailbox, message);
        EmailApi.sendEmail(ann, message, EmailApi.MESSAGE_TYPE.New, "", 1);
        // The wait ends on any status other than 1, so a different end value fails the assertion
        // instead of hanging.
        TestApp.runUntil(() -> message.status != 1);
        assertEquals(2, message.status);

        // THREADS_LIST: the sender's Sent folder
        ThreadListCenter sent = ThreadListCenter.obtainThreadListCenter(ann.mailbox, ann.getVirtualFolderById("Sent").folderTag);
        final List<String> done = new ArrayList<>();
        // onLocalCache records nothing, so only the server answer through onSuccess or onError
        // ends the wait.
        sent.updateNew(new ThreadListCenter.IFetchListListener() {
            @Override
            public void onLocalCache(CMAccount account, String folder) {
            }

            @Override
            public void onSuccess(CMAccount account, String folder, int size, CursorActionType action) {
                done.add("ok");
            }

            @Override
            public void onError(CMException e) {
                // The error code and message become the recorded text, which the equality check
                // below then shows.
                done.add(e.code + " " + e.message);
            }
        });
        TestApp.runUntil(() -> !done.isEmpty());
        assertEquals("ok", done.get(0));
        assertTrue(subjects(sent.getThreadList()), has(sent.getThreadList(), ann.mailbox, "Lunch"));

        // THREADS_ALL: All Inboxes shows it in the recipient's inbox
        final List<String> loaded = new ArrayList<>();
        // Unlike the Sent check, a match here must carry the recipient's account id, not the
        // sender's.
        ThreadAllLoader all = new ThreadAllLoader("All:", new IListLoader.ILoaderCallback() {
            @Override
            public void onLocalCache() {
            }

            @Override
            public void onSucceed(boolean updated, CursorActionType actionType) {
                loaded.add("ok");
            }

            @Override
            public void onFailed() {
                loaded.add("failed");
            }
        });
        all.loadFirstPage();
        TestApp.runUntil(() -> !loaded.isEmpty());
        assertEquals("ok", loaded.get(0));
        assertTrue(subjects(all.getList()), has(all.getList(), bob.mailbox, "Lunch"));
    }
}
