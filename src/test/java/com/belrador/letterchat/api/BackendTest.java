/*
 * Registers an account and reads its folders back through the app's own api classes, under
 * Robolectric against a local mail backend. The success callback parses the token, and the folder
 * read then signs in with it. A second test queues a thread update and checks that the command is
 * still queued after a batch upload that does not succeed. Every test starts TestApp's backend and
 * lets start-up settle before any api call. Each asynchronous call reports into a list that
 * waitFor polls.
 */
package com.belrador.letterchat.api;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.common.ServiceApi;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.model.EmailFolderModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vic.common.network.RequestParams;
import vic.common.network.HttpResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's api classes, called as the app calls them, against the mail backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    /**
     * Polls for an asynchronous callback for up to 400 rounds of 10 ms, about 4 s plus looper
     * time. It then demands exactly one result, so a callback that never fired, or fired twice,
     * fails the test.
     */
    private static void waitFor(List<?> results) throws InterruptedException {
        for (int i = 0; i < 400 && results.isEmpty(); i++) {
            // Callbacks posted to the main looper only run when the shadowed looper is idled here;
            // without it the list stays empty until the limit.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, results.size());
    }

    @Test
    public void registerThenReadTheFoldersBack() throws Exception {
        TestApp.backend();
        // the app's start (AppConfig among it) has run before anyone signs in
        TestApp.settle();
        final CMAccount account = new CMAccount();
        account.mailbox = "ann@example.org";
        account.provider = "gmail";
        final List<String> registered = new ArrayList<>();
        AccountApi.registerAccount(account, "code-ann@example.org", new ServiceApi.HttpResultListener<String>(String.class) {
            @Override
            public void onSuccess(String data, RequestParams params) {
                // The token has to be on the account before the callback returns, because the
                // folder read below authenticates with account.cmToken.
                account.cmToken = JSON.parseObject(data).getString("token");
                registered.add(data);
            }

            @Override
            public void onFailure(int returnCode, String errorMsg, HttpResponse result, RequestParams params) {
                // Failures are recorded too, so waitFor ends and this text becomes the assertion
                // message below.
                registered.add("failed " + returnCode + " " + errorMsg);
            }
        });
        waitFor(registered);
        assertTrue(registered.get(0), account.cmToken != null);

        final List<CMAccount> read = new ArrayList<>();
        AccountApi.getFolder(account, false, new AccountApi.IGetFolderListener() {
            @Override
            public void onSucceed(CMAccount result) {
                read.add(result);
            }

            @Override
            public void onFailure(int returnCode, String errorMsg, CMAccount result) {
                // Throwing instead of recording surfaces the failure as an AssertionError, and
                // waitFor then ends with zero results.
                throw new AssertionError(returnCode + " " + errorMsg);
            }
        });
        waitFor(read);
        List<String> names = new ArrayList<>();
        // The check reads account.folders, not the result handed to onSucceed, and compares folder
        // ids rather than display names.
        for (EmailFolderModel folder : account.folders) {
            names.add(folder.id);
        }
        assertTrue(names.toString(), names.contains("Inbox") && names.contains("Sent"));
    }

    @Test
    public void aBatchUploadThatFailsKeepsItsCommandsQueued() throws Exception {
        TestApp.backend();
        TestApp.settle();
        CMAccount account = new CMAccount();
        account.mailbox = "cal@example.org";
        account.cmToken = "no-such-token";
        BatchCommandManager commands = BatchCommandManager.getInstance(account.mailbox);
        commands.addThreadsUpdateCommand("INBOX", true, "read", Arrays.asList("thread-1"));
        // the stand-in has no /batch: the upload fails
        BatchApi.batchCommands(account);
        // Gives the upload time to finish before the queue is inspected.
        TestApp.run(2000);
        // Exactly one command left means the unsuccessful upload did not drop the update queued
        // above.
        assertEquals(1, commands.popCommands().size());
    }
}
