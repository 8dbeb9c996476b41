package com.belrador.letterchat.center;

import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.model.EmailFolderModel;

import java.util.ArrayList;

/**
 * keeps assemble method for thread objects
 */
public class ThreadAssembler {
    /**
     * A one-message thread built from the message alone, filed under the message's thread id and
     * folder. Sender, recipients, times, snippet and attachments come from the message.
     */
    public static CMThread createThreadByMessage(String account, CMMessage message) {
        CMThread thread = new CMThread();
        thread.accountID = account;
        thread.id = message.threadId;
        thread.folderTag = message.folder;
        CMAccount cmAccount = AccountCenter.getInstance().getAccountByMailbox(account);
        if (cmAccount != null) {
            EmailFolderModel folderModel = cmAccount.getVirtualFolderByTag(message.folder);
            if (folderModel != null) {
                thread.folderName = folderModel.folder;
            }
        }
        thread.subject = message.subject;
        thread.messageCount = 1;
        thread.unReadCount = message.read_status ? 0 : 1;
        thread.flagged = message.starred ? 1 : 0;
        thread.is_important = message.is_important;
        thread.hide_snippet = message.hide_snippet;
        if (message.categories != null) {
            thread.categories = new ArrayList<>(message.categories);
        }
        thread.setLastMessage(message);
        return thread;
    }
}
