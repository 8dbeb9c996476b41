/*
 * Stars or unstars a set of messages as an undoable action. doInMem sets the in-memory starred
 * field at once and records which messages it actually changed. undo flips exactly those messages
 * back. doReal sends the flag change to each account on the thread pool, using the per-account
 * grouping from the base class.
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

public class FlagMessages extends MessageActionBase {
    /**
     * Holds only the messages whose starred value differed from flag, so undo leaves alone any
     * message that was already in the target state.
     */
    private List<CMMessage> listForUndo = new ArrayList<>();
    private boolean flag;
    public FlagMessages(List<CMMessage> messages, boolean flag) {
        super(messages);
        this.flag = flag;
    }

    @Override
    public void doInMem() {
        for (String acc : accMap.keySet()) {
            List<CMMessage> list = accMap.get(acc);
            for (CMMessage message : list) {
                // Skipping messages that already match keeps them out of listForUndo; with all
                // messages already starred and flag true, the undo list stays empty.
                if (message.starred != flag) {
                    message.starred = flag;
                    listForUndo.add(message);
                }
            }
        }
        MessageList.notifyMessageListChanged(1048578, null);
    }

    @Override
    public void undo() {
        for (CMMessage message : listForUndo) {
            // Inverting rather than assigning restores the old value because every listed message
            // went from !flag to flag.
            message.starred = !message.starred;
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
                    MessageOperations.flagMessages(cmAccount, list, flag);
                }
            }
        });
    }
}
