/*
 * Undoable removal of whole threads from a category, with each step run as a task on
 * ThreadPool.service. doInMem and undo work as in MoveThreadsToFolder: they remove or restore each
 * account's threads in its thread list and in ThreadDao, then broadcast once. doReal handles every
 * thread the same way: it deletes the thread's local row, cursor and cached message list. It then
 * asks MessageOperations to remove that thread's messages from the category.
 */
package com.belrador.letterchat.ui.activities.thread.actions;

import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.MessageList;
import com.belrador.letterchat.center.MessageOperations;
import com.belrador.letterchat.center.ThreadListCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.data.store.MessageDao;
import com.belrador.letterchat.data.store.ThreadDao;
import com.belrador.letterchat.utils.ThreadPool;

import java.util.List;

public class RemoveThreadsFromCategory extends ThreadActionBase {
    /**
     * Category passed to removeMessagesFromCategory for every thread.
     */
    String fromCate;
    public RemoveThreadsFromCategory(List<CMThread> threads, String cate){
        super(threads);
        fromCate = cate;
    }

    @Override
    public void doInMem() {
        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                // Each account list is non-empty, and its list center is chosen by the first
                // thread's folderTag, so all of that account's threads are taken from that one
                // list.
                for (String acc : accMap.keySet()) {
                    List<CMThread> threads = accMap.get(acc);
                    ThreadListCenter.obtainThreadListCenter(acc, threads.get(0).folderTag).removeThreadsFromMem(threads);
                    ThreadDao.deleteThreads(threads);
                }

                AppContext.getBroadcast().sendBroadcast(
                        "ACTION_THREADLIST_CHANGED",
                        1048578);
            }
        });
    }

    @Override
    public void undo() {
        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                for (String acc : accMap.keySet()) {
                    List<CMThread> threads = accMap.get(acc);
                    // Restores the threads removed by doInMem in the same list center, and upserts
                    // their rows again.
                    ThreadListCenter.obtainThreadListCenter(acc, threads.get(0).folderTag).cacheThreadListInMem(threads);
                    ThreadDao.insertOrUpdateThreads(threads);
                }
                AppContext.getBroadcast().sendBroadcast(
                        "ACTION_THREADLIST_CHANGED",
                        1048578);
            }
        });

    }

    @Override
    public void doReal() {
        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                for (String acc : accMap.keySet()) {
                    // The account is looked up once per map key and shared by all of that
                    // account's threads.
                    CMAccount account = AccountCenter.getInstance().getAccountByMailbox(acc);
                    List<CMThread> threads = accMap.get(acc);
                    for (CMThread thread : threads) {
                        // Unlike MoveThreadsToFolder, this applies to all threads, not only
                        // category ones; the messages are loaded by the thread's account, id and
                        // folderTag after its row and cursor are deleted, and doReal sends no
                        // broadcast.
                        ThreadDao.deleteThread(thread);
                        ThreadDao.deleteThreadCursor(thread.accountID, thread.id, thread.folderTag);
                        MessageList.removeMessageListCache(thread);
                        List<CMMessage> messages = MessageDao.getMessageListOfThread(thread.accountID, thread.id, thread.folderTag);
                        MessageOperations.removeMessagesFromCategory(account, fromCate, messages);
                    }
                }
            }
        });
    }
}
