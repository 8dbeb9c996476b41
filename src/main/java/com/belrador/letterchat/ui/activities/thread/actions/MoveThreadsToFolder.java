/*
 * Moves selected threads to a folder given by id, as an undoable action whose three steps each run
 * as a task on ThreadPool.service. doInMem drops the threads from each account's thread list and
 * from ThreadDao, and undo puts them back there; both then send one ACTION_THREADLIST_CHANGED
 * broadcast. doReal resolves the target folder per account and sends a folder update request when
 * that folder is not yet syncing. It then splits assistant category threads back into their
 * messages and moves the account's threads in its thread list center.
 */
package com.belrador.letterchat.ui.activities.thread.actions;

import com.belrador.letterchat.api.UserFolderApi;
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
import com.belrador.letterchat.model.EmailFolderModel;
import com.belrador.letterchat.ui.activities.assistant.AssistantUtil;
import com.belrador.letterchat.utils.ThreadPool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpListener;

public class MoveThreadsToFolder extends ThreadActionBase {
    /**
     * Id of the target folder, resolved separately for each account in doReal; the folder tag
     * actually used for the move comes from that lookup.
     */
    private String toFolder;

    public MoveThreadsToFolder(List<CMThread> thread2Move, String toFolder) {
        super(thread2Move);
        this.toFolder = toFolder;
    }

    @Override
    public void doInMem() {
        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                // accMap holds one non-empty list per account (see ThreadActionBase), so
                // threads.get(0) always exists; the list center is picked by that first thread's
                // folderTag, so all of an account's threads are removed from that one list.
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
                    // Re-adds the threads to the same list center that doInMem removed them from,
                    // and upserts the rows that doInMem deleted.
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
                    List<CMThread> threads = accMap.get(acc);
                    // The map key is the threads' accountID, which is used here as the mailbox to
                    // look up.
                    CMAccount account = AccountCenter.getInstance().getAccountByMailbox(acc);
                    EmailFolderModel folderModel = account.getVirtualFolderById(toFolder);
                    // An account that lacks the target folder gets its threads back, as in undo,
                    // and is skipped; the accounts after it in the map are still processed.
                    if(folderModel == null) {
                        ThreadListCenter.obtainThreadListCenter(acc, threads.get(0).folderTag).cacheThreadListInMem(threads);
                        ThreadDao.insertOrUpdateThreads(threads);
                        AppContext.getBroadcast().sendBroadcast(
                                "ACTION_THREADLIST_CHANGED",
                                1048578);
                        continue;
                    }
                    boolean needSyncFolder = folderModel != null && !folderModel.syncing;
                    if(needSyncFolder){ //sync the move-to folder
                        // The request carries the full set of folders to sync: every folder
                        // already syncing plus the target. For example, folders Inbox (syncing)
                        // and Work (not) with target Archive (not syncing) give [Inbox, Archive]
                        // by real_name; a target that is already syncing sends no request.
                        List<String> syncingList = new ArrayList<>();
                        Iterator<EmailFolderModel> iterator = account.folders.iterator();
                        while(iterator.hasNext()){
                            EmailFolderModel temp = iterator.next();
                            if(temp.syncing){
                                syncingList.add(temp.real_name);
                            }
                        }
                        syncingList.add(folderModel.real_name);
                        UserFolderApi.userFoldersUpdate(account.cmToken, syncingList, new HttpListener() {
                            @Override
                            public void onSucceed(HttpResponse result, RequestParams params) {
                                // On success the account's folders are fetched again; the move
                                // below runs right away and does not wait for this reply.
                                AccountCenter.getInstance().fetchAccountFolder(account, false);
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMessage, HttpResponse response, RequestParams params) {

                            }
                        });
                    }

                    for (CMThread thread : threads) {
                        // Threads whose id is an assistant category get their row, cursor and
                        // cached message list dropped; each message is removed locally and gets
                        // its originalThreadId back before moveTo, so the messages are moved
                        // carrying their original thread ids.
                        if (AssistantUtil.isCategory(thread.id)) {
                            ThreadDao.deleteThread(thread);
                            ThreadDao.deleteThreadCursor(thread.accountID, thread.id, thread.folderTag);
                            MessageList.removeMessageListCache(thread);
                            List<CMMessage> messages = MessageDao.getMessageListOfThread(thread.accountID, thread.id, thread.folderTag);
                            for (CMMessage message : messages) {
                                MessageOperations.removeMessageLocal(account, message);
                                message.threadId = message.originalThreadId;
                            }
                            MessageOperations.moveTo(account, messages, folderModel.folderTag, null);
                        }
                    }
                    // Every thread of the account, category or not, is then moved within the list
                    // center of the first thread's folderTag to the resolved folder's tag.
                    if(threads.size() > 0)
                        ThreadListCenter.obtainThreadListCenter(acc, threads.get(0).folderTag).moveThreadsTo(threads, folderModel.folderTag);
                }

            }
        });
    }
}
