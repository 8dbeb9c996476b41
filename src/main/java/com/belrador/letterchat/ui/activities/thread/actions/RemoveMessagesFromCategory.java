/*
 * Undoable removal of messages from a category, with each step run per account as a task on
 * ThreadPool.service. doInMem takes the messages out of the category's message list and out of
 * MessageDao, undo puts them back, and both notify listeners once with no thread id. doReal hands
 * each account's messages to MessageOperations.removeMessagesFromCategory.
 */
package com.belrador.letterchat.ui.activities.thread.actions;

import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.MessageList;
import com.belrador.letterchat.center.MessageOperations;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.store.MessageDao;
import com.belrador.letterchat.utils.ThreadPool;

import java.util.List;

public class RemoveMessagesFromCategory extends MessageActionBase {
    /**
     * Used as the second key of the message list lookup and as the category passed to
     * MessageOperations in doReal.
     */
    String fromCate;
    public RemoveMessagesFromCategory(List<CMMessage> messages, String cate){
        super(messages);
        fromCate = cate;
    }
    @Override
    public void doInMem() {
        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                // accMap is inherited from MessageActionBase and is keyed by the account mailbox.
                for (String acc : accMap.keySet()) {
                    List<CMMessage> messages = accMap.get(acc);
                    MessageList.obtainMessageList(acc, fromCate, "All:").removeMessagesFromMem(messages);
                    MessageDao.removeMessages(messages);
                }
                MessageList.notifyMessageListChanged(
                        1048578, null
                );
            }
        });

    }

    @Override
    public void undo() {
        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                for (String acc : accMap.keySet()) {
                    List<CMMessage> messages = accMap.get(acc);
                    // memInCache and insertOrUpdateMessages reverse the two removals done by
                    // doInMem, on the same list.
                    MessageList.obtainMessageList(acc, fromCate, "All:").memInCache(messages);
                    MessageDao.insertOrUpdateMessages(messages);
                }
                MessageList.notifyMessageListChanged(
                        1048578, null
                );
            }
        });


    }

    @Override
    public void doReal() {
        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                for (String acc : accMap.keySet()) {
                    List<CMMessage> messages = accMap.get(acc);
                    // doReal leaves the in-memory list and the local rows as they are; those
                    // changes come only from doInMem and undo.
                    MessageOperations.removeMessagesFromCategory(AccountCenter.getInstance().getAccountByMailbox(acc), fromCate, messages);
                }
            }
        });

    }
}
