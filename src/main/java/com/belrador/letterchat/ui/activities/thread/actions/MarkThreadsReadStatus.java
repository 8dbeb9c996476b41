/*
 * Marks whole threads read or unread as an undoable action, running each step on the thread pool.
 * doInMem saves the stored messages whose status is about to change and each thread's old
 * unReadCount. It then writes the new status and recomputes the count from storage. undo writes
 * the saved messages back and restores the counts. doReal passes each account's threads to its
 * ThreadListCenter.
 */
package com.belrador.letterchat.ui.activities.thread.actions;

import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.ThreadListCenter;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.data.store.MessageDao;
import com.belrador.letterchat.utils.ThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarkThreadsReadStatus extends ThreadActionBase {
    /**
     * Copies of the stored messages whose status was !readSt, taken before updateReadStatus
     * overwrites them.
     */
    private List<CMMessage> messagesForUndo = new ArrayList<>();
    /**
     * Maps each thread to its unReadCount from before doInMem; putIfAbsent keeps the first value
     * seen for a thread.
     */
    private Map<CMThread, Integer> unreadForUndo = new HashMap<>();
    private boolean readSt;

    public MarkThreadsReadStatus(List<CMThread> threads, boolean readSt) {
        super(threads);
        this.readSt = readSt;
    }

    @Override
    public void doInMem() {
        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                for (String acc : accMap.keySet()) {
                    List<CMThread> list = accMap.get(acc);
                    for (CMThread thread : list) {
                        // The query must come before the update; afterwards no message in the
                        // thread would still have the !readSt status.
                        messagesForUndo.addAll(MessageDao.getMessagesOfThreadByReadSt(
                                thread.accountID, thread.id,thread.folderTag, !readSt));
                        MessageDao.updateReadStatus(thread.accountID, thread.id, thread.folderTag, readSt);
                        unreadForUndo.putIfAbsent(thread, thread.unReadCount);
                        // the row shows what was written at once; the sync brings the server's count later
                        thread.unReadCount = MessageDao.getUnreadCount(thread.accountID, thread.id, thread.folderTag);
                    }
                }
                AppContext.getBroadcast().sendBroadcast("ACTION_THREADLIST_CHANGED", 1048578);
            }
        });
    }

    @Override
    public void undo() {
        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                // The saved copies carry the old read status, so rewriting them reverts storage.
                if (!messagesForUndo.isEmpty())
                    MessageDao.insertOrUpdateMessages(messagesForUndo);
                for (Map.Entry<CMThread, Integer> entry : unreadForUndo.entrySet()) {
                    entry.getKey().unReadCount = entry.getValue();
                }
                AppContext.getBroadcast().sendBroadcast("ACTION_THREADLIST_CHANGED", 1048578);
            }
        });
    }

    @Override
    public void doReal() {
        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                for (String acc : accMap.keySet()) {
                    List<CMThread> list = accMap.get(acc);
                    // The first thread's folderTag picks the ThreadListCenter used for the whole
                    // account list.
                    ThreadListCenter.obtainThreadListCenter(acc, list.get(0).folderTag).markAsRead(list, readSt);
                }
            }
        });
    }
}
