/*
 * Applies user actions on threads, such as flag, mark as read, delete, move to a folder and move
 * to a category, locally first, then queues the matching server command through
 * BatchCommandManager. Each batch operation updates message caches and stored messages, and keeps
 * the "MARK:Flagged" and "BOX:Important" lists in step by copying clones into, or removing threads
 * from, their ThreadListCenter. Afterwards it starts an updateNew sync of the source folder with
 * no listener and broadcasts a list change. All methods are static and share no state.
 */
package com.belrador.letterchat.center;

import com.belrador.letterchat.api.BatchCommandManager;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.data.store.MessageDao;
import com.belrador.letterchat.data.store.ThreadDao;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.model.EmailFolderModel;
import com.belrador.letterchat.ui.activities.assistant.AssistantUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * thread operations. Such as flag, mark as read, delete, move...
 */
public class ThreadOperations {
    /**
     * Message flags change only for threads whose MessageList is obtained. Flagging copies a clone
     * into "MARK:Flagged", and unflagging removes the thread from that folder's memory and
     * storage. The server command sets or clears the IMAP "\Flagged" flag on all collected ids.
     */
    public static void flagThreads(String accountName, String folderTag, List<CMThread> threads, boolean flag) {
        List<String> threadIds = new ArrayList<>();
        for (CMThread thread : threads) {
            threadIds.add(thread.id);
            MessageList msgList = MessageList.obtainMessageList(thread);
            if (msgList != null) {
                List<CMMessage> messageList = msgList.getMessageList();
                MessageOperations.flagMessagesMem(messageList, flag);
                MessageDao.updateFlag(thread.accountID, thread.id, thread.folderTag, flag);
            }
            if (flag) {
                copyThreadToFolder(accountName, "MARK:Flagged", thread.clone());
            } else {
                ThreadListCenter listCenter = ThreadListCenter.obtainThreadListCenter(accountName, "MARK:Flagged");
                listCenter.removeThreadById(thread.id);
            }
        }
        BatchCommandManager.getInstance(accountName).addThreadsUpdateCommand(folderTag, flag, "\\Flagged", threadIds);
        ThreadListCenter.obtainThreadListCenter(accountName, folderTag).updateNew(null);
        AppContext.getBroadcast().sendBroadcast("ACTION_THREADLIST_CHANGED", 1048578);
        MessageList.notifyMessageListChanged(1048578, null);
    }

    /**
     * For threads marked important, reading removes them from "BOX:Important" and unreading copies
     * a clone back there. Those centers are keyed by thread.accountID, not accountName.
     */
    public static void markAsRead(String accountName, String folderTag, List<CMThread> threads, boolean read) {
        List<String> threadIds = new ArrayList<>();
        for (CMThread thread : threads) {
            threadIds.add(thread.id);
            MessageList msgList = MessageList.obtainMessageList(thread);
            if (msgList != null) {
                List<CMMessage> messageList = msgList.getMessageList();
                MessageOperations.markAsReadMem(messageList, read);
                MessageDao.updateReadStatus(thread.accountID, thread.id, thread.folderTag, read);
            }
            if (thread.is_important) {
                if (read) {
                    ThreadListCenter listCenter = ThreadListCenter.obtainThreadListCenter(thread.accountID, "BOX:Important");
                    listCenter.removeThreadById(thread.id);
                } else {
                    copyThreadToFolder(thread.accountID, "BOX:Important", thread.clone());
                }
            }
        }
        // The analytics payload is "thd:" plus the first thread's id, followed by ":" and the
        // count when there are several. For example, ids x, y, z give "thd:x:3"; an empty list
        // gives "".
        StringBuffer sb = new StringBuffer();
        if (!threads.isEmpty()) {
            CMThread thread = threads.get(0);
            sb.append("thd:").append(thread.id);
            if (threads.size() > 1) {
                sb.append(":").append(String.valueOf(threads.size()));
            }
        }
        AnalyticsManager.getInstance().postEvent("thread.mark_as_read", sb.toString());
        BatchCommandManager.getInstance(accountName).addThreadsUpdateCommand(folderTag, read, "\\Seen", threadIds);
        ThreadListCenter.obtainThreadListCenter(accountName, folderTag).updateNew(null);
        AppContext.getBroadcast().sendBroadcast("ACTION_THREADLIST_CHANGED", 1048578);
    }

    /**
     * Message caches are cleared and each thread leaves this folder's memory inside the loop.
     * Stored threads are deleted in one call afterwards, and the server is told to set "\Deleted".
     */
    public static void deleteThreads(String accountName, String folderTag, List<CMThread> threads) {
        List<String> threadIds = new ArrayList<>();
        for (CMThread thread : threads) {
            threadIds.add(thread.id);
            MessageList msgList = MessageList.obtainMessageList(thread);
            if (msgList != null) {
                msgList.clearMemCache();
                MessageDao.clearLocalCache(thread.accountID, thread.id, thread.folderTag);
            }
            ThreadListCenter listCenter = ThreadListCenter.obtainThreadListCenter(accountName, folderTag);
            listCenter.removeFromMem(thread);
        }
        ThreadDao.deleteThreads(threads);
        BatchCommandManager.getInstance(accountName).addThreadsUpdateCommand(folderTag, true, "\\Deleted", threadIds);
        ThreadListCenter.obtainThreadListCenter(accountName, folderTag).updateNew(null);
        AppContext.getBroadcast().sendBroadcast("ACTION_THREADLIST_CHANGED", 1048578);
        MessageList.notifyMessageListChanged(1048578, null);
    }

    /**
     * setFolder changes the passed object, so callers pass a clone to leave the source folder's
     * cached instance unchanged. The copy is stored, then merged into the target folder's center.
     */
    public static void copyThreadToFolder(String accountName, String toFolder, CMThread threadCopy) {
        if (threadCopy != null) {
            threadCopy.setFolder(toFolder);
            ThreadDao.insertOrUpdateThread(threadCopy);
            ThreadListCenter.obtainThreadListCenter(accountName, toFolder).cacheThreadInMem(threadCopy);
        }
    }

    /**
     * The stored row is deleted before setFolder changes the folder, so the delete sees the
     * thread's original folder. Messages are read from the source folderTag and then moved to the
     * target.
     */
    public static void moveThreadToLocal(String accountName, String folderTag, CMThread thread, String targetFolderTag) {
        ThreadDao.deleteThread(thread);
        thread.setFolder(targetFolderTag);
        ThreadDao.insertOrUpdateThread(thread);
        List<CMMessage> messageListOfThread = MessageDao.getMessageListOfThread(accountName, thread.id, folderTag);
        CMAccount account = AccountCenter.getInstance().getAccountByMailbox(accountName);
        MessageOperations.moveToLocal(account, messageListOfThread, targetFolderTag);
    }

    /**
     * The account and its virtual folder for folderTag must exist, or this throws on null. In the
     * "All:" virtual folder, every stored copy of each thread id, in any folder, is moved using
     * its own folderTag. Otherwise only the given thread is moved. The server command is queued
     * against the source folder.
     */
    public static void moveTo(String accountName, String folderTag, List<CMThread> threads, String targetFolderTag) {
        CMAccount mAccount = AccountCenter.getInstance().getAccountByMailbox(accountName);
        EmailFolderModel model = mAccount.getVirtualFolderByTag(folderTag);
        boolean allBox = model.id.equals("All:");
        List<String> threadIds = new ArrayList<>();
        for (CMThread thread : threads) {
            threadIds.add(thread.id);
            if (allBox) {
                List<CMThread> threadList = ThreadDao.queryThreadsById(accountName, null, thread.id);
                for (CMThread threadImpl : threadList) {
                    moveThreadToLocal(accountName, threadImpl.folderTag, threadImpl, targetFolderTag);
                }
            } else {
                moveThreadToLocal(accountName, folderTag, thread, targetFolderTag);
            }
        }
        BatchCommandManager.getInstance(accountName).addThreadsMoveToCommand(folderTag, targetFolderTag, threadIds);
        ThreadListCenter.obtainThreadListCenter(accountName, folderTag).updateNew(null);
        AppContext.getBroadcast().sendBroadcast("ACTION_THREADLIST_CHANGED", 1048578);
        MessageList.notifyMessageListChanged(1048578, null);
    }

    /**
     * An empty list does nothing. In "All:" the threads are deleted from storage and memory; in
     * other folders only their messages are moved. latestThread is the one with the largest
     * sendts: sendts 100, 300 and 200 pick the 300 thread.
     */
    public static void moveThreadsToCategory(String accountName, String folderTag, List<CMThread> threads, String categoryId) {
        if (threads.size() > 0) {
            List<String> threadIds = new ArrayList<>();
            CMThread latestThread = null;
            if ("All:".equals(folderTag)) {
                ThreadDao.deleteThreads(threads);
                for (CMThread th : threads) {
                    threadIds.add(th.id);
                    MessageDao.moveToCategory(th.accountID, th.id, folderTag, categoryId);
                    ThreadListCenter listCenter = ThreadListCenter.obtainThreadListCenter(accountName, folderTag);
                    listCenter.removeFromMem(th);
                    if (latestThread == null || latestThread.sendts < th.sendts) {
                        latestThread = th;
                    }
                }
            } else {
                for (CMThread th : threads) {
                    threadIds.add(th.id);
                    MessageDao.moveToCategory(th.accountID, th.id, folderTag, categoryId);
                    if (latestThread == null || latestThread.sendts < th.sendts) {
                        latestThread = th;
                    }
                }
            }
            // If the category thread is not cached or stored for this folder, one is built with
            // the latest thread's time and subject and cached in memory only; it is not written to
            // storage here.
            CMThread categoryTmp = ThreadListCenter.obtainThreadListCenter(accountName, folderTag).getThreadById(categoryId);
            if (categoryTmp == null) {
                categoryTmp = AssistantUtil.buildCategoryThread(accountName,categoryId);
                if (latestThread != null) {
                    categoryTmp.sendts = latestThread.sendts;
                    categoryTmp.subject = latestThread.subject;
                }
                ThreadListCenter.obtainThreadListCenter(accountName, folderTag).cacheThreadInMem(categoryTmp);
            }
            BatchCommandManager.getInstance(accountName).addThreadsMoveToCommand(folderTag, categoryId, threadIds);
            ThreadListCenter.obtainThreadListCenter(accountName, folderTag).updateNew(null);
            AppContext.getBroadcast().sendBroadcast("ACTION_THREADLIST_CHANGED", 1048578);
        }
    }
}
