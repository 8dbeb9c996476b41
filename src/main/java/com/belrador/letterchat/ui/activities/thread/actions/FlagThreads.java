/*
 * Flags or unflags whole threads as an undoable action, working per account on the thread pool.
 * doInMem rewrites the stored flags of each thread's messages and saves the messages and thread
 * flagged values it replaced. It also drops threads that belong to the "MARK:Flagged" folder. undo
 * writes the saved messages back, restores the old flagged values and re-adds those dropped
 * threads. doReal hands each account's threads to its ThreadListCenter. doInMem and undo each end
 * with an ACTION_THREADLIST_CHANGED broadcast.
 */
package com.belrador.letterchat.ui.activities.thread.actions;

import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.ThreadListCenter;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.data.store.MessageDao;
import com.belrador.letterchat.data.store.ThreadDao;
import com.belrador.letterchat.utils.ThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlagThreads extends ThreadActionBase {
    /**
     * Stored messages whose flag was !flag before the update, read before updateFlag overwrites
     * them so undo can write them back.
     */
    private List<CMMessage> messagesForUndo = new ArrayList<>();
    /**
     * Maps each thread to its flagged value from before doInMem; putIfAbsent keeps the first value
     * if the same thread is seen again.
     */
    private Map<CMThread, Integer> flagForUndo = new HashMap<>();
    private boolean flag;

    public FlagThreads(List<CMThread> threads, boolean flag) {
        super(threads);
        this.flag = flag;
    }

    @Override
    public void doInMem() {
        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                for (String acc : accMap.keySet()) {
                    List<CMThread> list = accMap.get(acc);
                    for (CMThread thread : list) {

                        // A thread listed under "MARK:Flagged" is removed from memory and storage
                        // here, and undo caches and stores it again.
                        if (thread.folderTag.equals("MARK:Flagged")) {
                            ThreadListCenter.obtainThreadListCenter(thread.accountID, thread.folderTag).removeFromMem(thread);
                            ThreadDao.deleteThread(thread);
                        }

                        // This must run before updateFlag, or the query would no longer find the
                        // messages that are about to change.
                        messagesForUndo.addAll(MessageDao.getMessagesOfThreadByFlag(
                                thread.accountID, thread.id,thread.folderTag, !flag));

                        MessageDao.updateFlag(thread.accountID, thread.id, thread.folderTag, flag);
                        flagForUndo.putIfAbsent(thread, thread.flagged);
                        // the row shows what was written at once; the sync brings the server's flag later
                        thread.flagged = MessageDao.getFlaggedCount(thread.accountID, thread.id, thread.folderTag) > 0 ? 1 : 0;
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
                for (String acc : accMap.keySet()) {
                    List<CMThread> list = accMap.get(acc);
                    for (CMThread thread : list) {
                        if (thread.folderTag.equals("MARK:Flagged")) {
                            // Re-adds only the threads that doInMem dropped, using the same
                            // folderTag test.
                            ThreadListCenter.obtainThreadListCenter(thread.accountID, thread.folderTag).cacheThreadInMem(thread);
                            ThreadDao.insertOrUpdateThread(thread);
                        }
                    }
                }

                // Writing the saved copies back restores each message's old flag in storage.
                if (!messagesForUndo.isEmpty())
                    MessageDao.insertOrUpdateMessages(messagesForUndo);
                for (Map.Entry<CMThread, Integer> entry : flagForUndo.entrySet()) {
                    entry.getKey().flagged = entry.getValue();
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
                    // The first thread's folderTag chooses the ThreadListCenter for every thread
                    // of that account.
                    ThreadListCenter.obtainThreadListCenter(acc, list.get(0).folderTag).flagThreads(list, flag);
                }
            }
        });
    }
}
