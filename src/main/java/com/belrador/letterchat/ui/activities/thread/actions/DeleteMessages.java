/*
 * Deletes messages in phases, grouped by mailbox name through the inherited accMap. doInMem
 * removes the messages from the in-memory list and the local store, then notifies listeners. undo
 * puts both back, and doReal runs the delete through MessageOperations. Every phase runs
 * asynchronously on ThreadPool.service.
 */
package com.belrador.letterchat.ui.activities.thread.actions;

import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.MessageList;
import com.belrador.letterchat.center.MessageOperations;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.store.MessageDao;
import com.belrador.letterchat.utils.ThreadPool;

import java.util.Iterator;
import java.util.List;

public class DeleteMessages extends MessageActionBase {
    public DeleteMessages(List<CMMessage> msgs){
        super(msgs);
    }

    @Override
    public void doInMem(){
        // The method returns before any removal happens, so callers must not expect the list to
        // have changed on return.
        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                Iterator<String> keys = accMap.keySet().iterator();
                while (keys.hasNext()){
                    String acc = keys.next();
                    CMAccount account = AccountCenter.getInstance().getAccountByMailbox(acc);
                    List<CMMessage> delMsgs = accMap.get(acc);
                    // The first message supplies the thread and folder for the whole group. An
                    // empty group would throw IndexOutOfBoundsException here.
                    String threadId = delMsgs.get(0).threadId;
                    String folder = delMsgs.get(0).folder;
                    MessageList messageList = MessageList.obtainMessageList(acc, threadId, folder);
                    messageList.removeMessagesFromMem(delMsgs);
                    MessageDao.removeMessages(delMsgs);
                    // The change code sent here differs from the one undo sends for the same
                    // thread.
                    MessageList.notifyMessageListChanged(1048579, threadId);
                }
            }
        });
    }

    @Override
    public void undo(){
        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                Iterator<String> keys = accMap.keySet().iterator();
                while (keys.hasNext()){
                    String acc = keys.next();
                    CMAccount account = AccountCenter.getInstance().getAccountByMailbox(acc);
                    List<CMMessage> delMsgs = accMap.get(acc);
                    String threadId = delMsgs.get(0).threadId;
                    String folder = delMsgs.get(0).folder;
                    MessageList messageList = MessageList.obtainMessageList(acc, threadId, folder);
                    // Restores the messages to the in-memory list and writes them back to the
                    // local store, reversing doInMem.
                    messageList.memInCache(delMsgs);
                    MessageDao.insertOrUpdateMessages(delMsgs);
                    MessageList.notifyMessageListChanged(1048577, threadId);
                }
            }
        });
    }

    @Override
    public void doReal(){
        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                Iterator<String> keys = accMap.keySet().iterator();
                while (keys.hasNext()){
                    String acc = keys.next();
                    CMAccount account = AccountCenter.getInstance().getAccountByMailbox(acc);
                    List<CMMessage> msgsToInbox = accMap.get(acc);
                    String threadId = msgsToInbox.get(0).threadId;
                    // Hands each mailbox's group, with its resolved account, to MessageOperations
                    // for the actual delete.
                    MessageOperations.deleteMessages(account, msgsToInbox);
                }
            }
        });
    }
}
