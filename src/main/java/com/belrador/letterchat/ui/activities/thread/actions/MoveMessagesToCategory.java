/*
 * Moves messages into another category as an undoable action, with each step on the thread pool.
 * doInMem takes the messages out of their MessageList caches and out of storage. undo caches and
 * stores them again. doReal deletes the stored rows, points each message's threadId at the target
 * category and asks MessageOperations to move them, one call per account.
 */
package com.belrador.letterchat.ui.activities.thread.actions;

import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.MessageList;
import com.belrador.letterchat.center.MessageOperations;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.store.MessageDao;
import com.belrador.letterchat.utils.ThreadPool;

import java.util.List;

public class MoveMessagesToCategory extends MessageActionBase {
    /**
     * Target category id; doReal writes it into each message's threadId.
     */
    private String toCate;

    public MoveMessagesToCategory(List<CMMessage> messages, String toCate) {
        super(messages);
        this.toCate = toCate;
    }

    @Override
    public void doInMem() {
        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                for (String acc : accMap.keySet()) {
                    List<CMMessage> list = accMap.get(acc);
                    for (CMMessage message : list) {
                        // Each message is removed from the MessageList of its own thread and
                        // folder, so messages from different threads in one account are handled
                        // one by one.
                        MessageList.obtainMessageList(acc, message.threadId, message.folder).removeMessageFromMem(message);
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
                    List<CMMessage> list = accMap.get(acc);
                    for (CMMessage message : list) {
                        // The lookup uses the message's current threadId, which doReal replaces
                        // with toCate.
                        MessageList.obtainMessageList(acc, message.threadId, message.folder).memInCache(message);
                    }
                    MessageDao.insertOrUpdateMessages(list);
                }
                MessageList.notifyMessageListChanged(1048578, null);
            }
        });
    }

    @Override
    public void doReal() {
        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                for (String acc : accMap.keySet()) {
                    CMAccount cmAccount = AccountCenter.getInstance().getAccountByMailbox(acc);
                    String originalThreadId = null;
                    List<CMMessage> list = accMap.get(acc);
                    // Runs before the loop below rewrites threadId, so the rows are removed while
                    // the messages still carry their old thread ids.
                    MessageDao.removeMessages(list);
                    for (CMMessage m :list){
                        // After the loop this holds the threadId of the last message in the
                        // account's list. For threads A, A, B it is B, and that single value is
                        // passed as the source for all three messages.
                        originalThreadId = m.threadId;
                        m.threadId = toCate;
                    }
                    MessageOperations.moveMessagesToCategory(cmAccount, list, originalThreadId ,toCate);
                }
            }
        });
    }
}
