/*
 * Moves messages into a folder chosen by id as an undoable action, with each step on the thread
 * pool. isUnreadMsgList decides whether the messages live in the account's UnreadMsgLoader or in
 * per-thread MessageList caches. doInMem and restore use that same choice to remove and re-add
 * them. doReal resolves the target folder per account and moves the messages with
 * MessageOperations. If the account has no such folder, doReal puts the messages back the way undo
 * does, then notifies and logs.
 */
package com.belrador.letterchat.ui.activities.thread.actions;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.MessageList;
import com.belrador.letterchat.center.MessageOperations;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.store.MessageDao;
import com.belrador.letterchat.model.EmailFolderModel;
import com.belrador.letterchat.ui.activities.thread.loader.UnreadMsgLoader;
import com.belrador.letterchat.utils.ThreadPool;

import java.util.List;

public class MoveMessagesToFolder extends MessageActionBase {
    private String toFolder;
    /**
     * True when the messages come from the unread list rather than a thread's message list; this
     * picks which cache doInMem and restore use.
     */
    private boolean isUnreadMsgList;
    public MoveMessagesToFolder(List<CMMessage> messages, String toFolder,boolean isUnreadMsgList) {
        super(messages);
        this.toFolder = toFolder;
        this.isUnreadMsgList = isUnreadMsgList;
    }

    @Override
    public void doInMem() {
        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                for (String acc : accMap.keySet()) {
                    List<CMMessage> list = accMap.get(acc);
                    if (!isUnreadMsgList){
                        for (CMMessage message : list) {
                            MessageList.obtainMessageList(acc, message.threadId, message.folder).removeMessageFromMem(message);
                        }
                    } else {
                        // The unread loader removes the whole account list in one call, while
                        // thread caches are updated message by message.
                        UnreadMsgLoader.obtainUnreadMsgLoader(acc).removeMessages(list);
                    }
                    MessageDao.removeMessages(list);
                }
                MessageList.notifyMessageListChanged(1048578, null);
            }
        });
    }

    @Override
    public void undo() {
        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                for (String acc : accMap.keySet()) {
                    restore(acc, accMap.get(acc));
                }
                MessageList.notifyMessageListChanged(1048578, null);
            }
        });
    }

    /**
     * Reverses doInMem for one account: it re-caches the messages through the same branch doInMem
     * used to remove them, then stores them again.
     */
    private void restore(String acc, List<CMMessage> list) {
        if (!isUnreadMsgList){
            for (CMMessage message : list) {
                MessageList.obtainMessageList(acc, message.threadId, message.folder).memInCache(message);
            }
        } else {
            UnreadMsgLoader.obtainUnreadMsgLoader(acc).addMessages(list);
        }
        MessageDao.insertOrUpdateMessages(list);
    }

    @Override
    public void doReal() {
        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                for (String acc : accMap.keySet()) {
                    CMAccount cmAccount = AccountCenter.getInstance().getAccountByMailbox(acc);
                    List<CMMessage> list = accMap.get(acc);
                    // toFolder is resolved per account; when the account has no virtual folder
                    // with that id nothing is moved and the messages are restored below.
                    EmailFolderModel folderModel = cmAccount.getVirtualFolderById(toFolder);
                    // When the folder is found, each message is removed locally and then given
                    // back its originalThreadId before the move.
                    if (folderModel != null) for (CMMessage message : list){
                        //first removeMessageFromMem the message from threadId and then restore to original
                        MessageOperations.removeMessageLocal(cmAccount, message);
                        MessageList.obtainMessageList(acc, message.threadId, message.folder).removeMessageFromMem(message);
                        message.threadId = message.originalThreadId;
                        if (message.threadId.startsWith("CATEGORY:")) {
                            message.threadId = message.originalThreadId;
                        }
                    }
                    // The move uses the resolved folder's folderTag and model rather than the raw
                    // toFolder id.
                    if (folderModel != null) MessageOperations.moveTo(cmAccount, list, folderModel.folderTag, folderModel);
                    else {
                        // Messages were already hidden by doInMem, so without this restore they
                        // would stay missing from the list even though nothing was moved.
                        restore(acc, list);
                        MessageList.notifyMessageListChanged(1048578, null);
                        // The log names the target, with "null" for an empty id, plus the mailbox
                        // and the first message's msgId. The account list is never empty, since
                        // the base class creates a list only when it adds a message.
                        Crashlytics.log("MoveMessagesToFolder:"+(TextUtils.isEmpty(toFolder)?"null" : toFolder) + " acc:"+cmAccount.mailbox+" msgId:"+list.get(0).msgId);
                    }
                }
            }
        });
    }
}
