/*
 * Marks a set of messages read or unread as an undoable action. doInMem sets read_status in memory
 * and keeps only the messages it changed. undo flips those messages back. doReal sends the change
 * per account through MessageOperations on the thread pool. Grouping by account comes from the
 * base class.
 */
package com.belrador.letterchat.ui.activities.thread.actions;

import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.MessageList;
import com.belrador.letterchat.center.MessageOperations;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.utils.ThreadPool;

import java.util.ArrayList;
import java.util.List;

public class MarkMessagesReadStatus extends MessageActionBase {
    /**
     * Holds only the messages whose read_status differed from readst, so undo never touches
     * messages that were already in that state.
     */
    private List<CMMessage> listForUndo = new ArrayList<>();
    private boolean readst;
    public MarkMessagesReadStatus(List<CMMessage> messages, boolean readst) {
        super(messages);
        this.readst = readst;
    }

    @Override
    public void doInMem() {
        for (String acc : accMap.keySet()) {
            List<CMMessage> list = accMap.get(acc);
            for (CMMessage message : list) {
                // Example: with readst true, a message that is already read is skipped, while an
                // unread one is set to read and recorded.
                if (message.read_status != readst) {
                    message.read_status = readst;
                    listForUndo.add(message);
                }
            }
        }
        MessageList.notifyMessageListChanged(1048578, null);
    }

    @Override
    public void undo() {
        for (CMMessage message : listForUndo) {
            // Negation restores the prior value because each listed message moved from !readst to
            // readst.
            message.read_status = !message.read_status;
        }
        MessageList.notifyMessageListChanged(1048578, null);
    }

    @Override
    public void doReal() {
        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                for (String acc : accMap.keySet()) {
                    CMAccount cmAccount = AccountCenter.getInstance().getAccountByMailbox(acc);
                    List<CMMessage> list = accMap.get(acc);
                    MessageOperations.markAsRead(cmAccount, list, readst);
                }
            }
        });
    }
}
