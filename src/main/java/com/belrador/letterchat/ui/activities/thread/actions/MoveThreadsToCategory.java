/*
 * Moves threads into a category as an undoable action, with every step on the thread pool. doInMem
 * and undo act only on an account whose first thread is in the "All:" folder: doInMem removes its
 * threads from memory and storage, and undo adds them back. The broadcast is sent only if some
 * account matched. doReal moves threads whose id is a category message by message. It passes the
 * remaining threads to the account's ThreadListCenter.
 */
package com.belrador.letterchat.ui.activities.thread.actions;

import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.MessageOperations;
import com.belrador.letterchat.center.ThreadListCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.data.store.MessageDao;
import com.belrador.letterchat.data.store.ThreadDao;
import com.belrador.letterchat.ui.activities.assistant.AssistantUtil;
import com.belrador.letterchat.utils.ThreadPool;

import java.util.Iterator;
import java.util.List;

public class MoveThreadsToCategory extends ThreadActionBase {
    /**
     * Target category id, passed to both the per-message and the per-thread move in doReal.
     */
    private String toCategory;
    public MoveThreadsToCategory(List<CMThread> threads, String category) {
        super(threads);
        this.toCategory = category;
    }

    @Override
    public void doInMem() {
        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                boolean bChanged = false;
                for (String acc : accMap.keySet()) {
                    List<CMThread> list = accMap.get(acc);
                    // The folder of the first thread stands for the whole account list.
                    String folder = list.get(0).folderTag;

                    // Threads in any other folder stay visible until doReal runs.
                    if ("All:".equals(folder)){
                        ThreadListCenter.obtainThreadListCenter(acc, folder).removeThreadsFromMem(list);
                        ThreadDao.deleteThreads(list);
                        bChanged = true;
                    }
                }
                if (bChanged){
                    AppContext.getBroadcast().sendBroadcast("ACTION_THREADLIST_CHANGED"
                            , 1048578);
                }
            }
        });

    }

    @Override
    public void undo() {
        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                boolean bChanged = false;
                for (String acc : accMap.keySet()) {
                    List<CMThread> list = accMap.get(acc);
                    String folder = list.get(0).folderTag;

                    if ("All:".equals(folder)){
                        // Reverses doInMem for the same accounts, since the same folder test is
                        // applied.
                        ThreadListCenter.obtainThreadListCenter(acc, folder).cacheThreadListInMem(list);
                        ThreadDao.insertOrUpdateThreads(list);
                        bChanged = true;
                    }
                }
                if (bChanged){
                    AppContext.getBroadcast().sendBroadcast("ACTION_THREADLIST_CHANGED"
                            , 1048578);
                }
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
                    String folder = list.get(0).folderTag;
                    CMAccount cmAccount = AccountCenter.getInstance().getAccountByMailbox(acc);
                    Iterator<CMThread> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        CMThread thread = iterator.next();
                        // A thread whose id is itself a category is deleted, and its stored
                        // messages are moved one by one with that id as the source category.
                        // iterator.remove also shrinks the list held in accMap, so later steps on
                        // this action see only the remaining threads.
                        if (AssistantUtil.isCategory(thread.id)) {
                            ThreadDao.deleteThread(thread);
                            iterator.remove();

                            // Messages are read from storage after the thread row is deleted; the
                            // query goes by account, thread id and folder, not by the thread row.
                            List<CMMessage> messages = MessageDao.getMessageListOfThread(thread.accountID, thread.id, thread.folderTag);
                            MessageOperations.moveMessagesToCategory(cmAccount, messages,  thread.id, toCategory);
                        }
                    }
                    // If every thread was a category thread, the list is now empty and the
                    // ThreadListCenter call is skipped.
                    if (list.size() > 0)
                        ThreadListCenter.obtainThreadListCenter(acc, folder).moveThreadsToCategory(list, toCategory);
                }
            }
        });

    }
}
