/*
 * Keeps an in-memory, per-account and per-folder cache of mail threads, backed by ThreadDao, and
 * syncs it with the server through ThreadListApi. Callers get instances from
 * obtainThreadListCenter. It reuses live centers held by weak references in a static registry, so
 * a center is shared only while something else still references it. firstPage and loadMore read
 * the local database first and report through onLocalCache, then ask the server for newer or older
 * threads. The private ListSyncListener merges server results into memory, persists them,
 * optionally fetches messages, applies deletions and broadcasts a list-changed event.
 */
package com.belrador.letterchat.center;

import com.common.lib.utils.ToastUtils;
import com.belrador.letterchat.api.CursorActionType;
import com.belrador.letterchat.api.ThreadListApi;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.common.exception.CMException;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.data.StrangerContact;
import com.belrador.letterchat.data.store.AttachmentDao;
import com.belrador.letterchat.data.store.MessageDao;
import com.belrador.letterchat.data.store.MessageDetailDao;
import com.belrador.letterchat.data.store.ThreadDao;
import com.belrador.letterchat.ui.activities.thread.loader.AllLoaderCursorManager;
import com.belrador.letterchat.utils.CommonUtils;
import com.belrador.letterchat.utils.LogUtils;
import com.belrador.letterchat.utils.ThreadPool;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import vic.common.network.RequestParams;
import vic.common.network.utils.NameValuePair;

/**
 * Thread list cache management center.
 */
public class ThreadListCenter {
    /**
     * Page size for loadMore's local database query; firstPage reads up to 200 rows instead.
     */
    public static final int MAX_NUM_PER_PAGE = 10;
    /**
     * Weak references let unused centers be collected; entries whose referent is gone are pruned
     * lazily by obtainThreadListCenter and removeCenterCache.
     */
    private static List<WeakReference<ThreadListCenter>> centerCache = new ArrayList<>();

    /**
     * Null when AccountCenter knows no account for the mailbox; most methods then do nothing or
     * report an "account invalid" error.
     */
    private CMAccount account;
    private String folderTag;
    /**
     * threadList keeps insertion order and id2Thread gives lookup by id; cacheThreadInMem and the
     * remove methods keep both holding the same objects.
     */
    private List<CMThread> threadList = new ArrayList<>();
    private Map<String, CMThread> id2Thread = new HashMap<>();

    /**
     * onLocalCache fires after database rows are placed in memory; onSuccess fires after a server
     * page is merged, with the number of threads returned and the sync direction.
     */
    public interface IFetchListListener {
        void onLocalCache(CMAccount account, String folder);

        void onSuccess(CMAccount account, String folder, int size, CursorActionType action);

        void onError(CMException e);
    }

    /**
     * Matches on mailbox and folder while dropping cleared references. When the mailbox has no
     * account, a new center is returned but not registered, so each such call creates a fresh,
     * account-less instance.
     */
    public static synchronized ThreadListCenter obtainThreadListCenter(String account, String folder) {
        ThreadListCenter threadListCenter = null;

        Iterator<WeakReference<ThreadListCenter>> it = centerCache.iterator();
        while (it.hasNext()) {
            WeakReference<ThreadListCenter> next = it.next();
            ThreadListCenter center = next.get();
            if (center == null) {
                it.remove();
                continue;
            }
            if (center.account != null && center.account.mailbox.equals(account) && center.folderTag.equals(folder)) {
                threadListCenter = center;
                break;
            }
        }

        if (threadListCenter == null) {
            threadListCenter = new ThreadListCenter(account, folder);
            if (threadListCenter.account != null) {
                WeakReference<ThreadListCenter> centerWeakReference = new WeakReference<>(threadListCenter);
                centerCache.add(centerWeakReference);
            }
        }

        return threadListCenter;
    }

    /**
     * Returns a snapshot of the live centers; unlike the other static methods, it does not prune
     * cleared references.
     */
    public static synchronized List<ThreadListCenter> getThreadListCenters() {
        List<ThreadListCenter> centers = new ArrayList<>();
        for (WeakReference<ThreadListCenter> wk : centerCache) {
            ThreadListCenter center = wk.get();
            if (center != null) {
                centers.add(center);
            }
        }
        return centers;
    }

    /**
     * account must be non-null because its mailbox is dereferenced. Registry entries without an
     * account are dropped too. Each matching center clears its memory and its folder's stored
     * data, then is unregistered.
     */
    public static synchronized void removeCenterCache(CMAccount account) {
        Iterator<WeakReference<ThreadListCenter>> it = centerCache.iterator();
        while (it.hasNext()) {
            WeakReference<ThreadListCenter> next = it.next();
            ThreadListCenter center = next.get();
            if (center == null || center.account == null) {
                it.remove();
                continue;
            }
            if (center.account.mailbox.equals(account.mailbox)) {
                center.clearLocalCache();
                it.remove();
            }
        }
    }

    /**
     * Wipes everything stored for the account across all folders: threads, cursors, messages,
     * message details, attachments, loader cursors and message-list caches. It then broadcasts a
     * change. The in-memory lists of live centers are not touched.
     */
    public static synchronized void clearLocalCache(String accountName) {
        LogUtils.e("clearLocalCache:" + accountName);
        ThreadDao.clearLocalCache(accountName);
        ThreadDao.clearThreadCursorCache(accountName);
        LogUtils.e("ThreadDao.clearLocalCache:" + accountName);
        MessageDao.clearLocalCache(accountName);
        MessageDetailDao.deleteMessageDetailOfAccount(accountName);
        LogUtils.e("MessageDao.clearLocalCache:" + accountName);
        AttachmentDao.clearAttachments(accountName);
        AllLoaderCursorManager.INSTANCE.removeAllLoaderCursor(accountName);
        MessageList.removeMessageListCacheByAccount(accountName);
        AppContext.getBroadcast().sendBroadcast("ACTION_THREADLIST_CHANGED",
                1048577);
        MessageList.notifyMessageListChanged(1048578, null);
    }

    /**
     * Private so instances come only from obtainThreadListCenter, which handles sharing.
     */
    private ThreadListCenter(String accountName, String folder) {
        account = AccountCenter.getInstance().getAccountByMailbox(accountName);
        folderTag = folder;
    }

    public CMAccount getAccount() {
        return account;
    }


    /**
     * Returns a copy, so callers can iterate while a sync changes the cached list.
     */
    public synchronized List<CMThread> getThreadList() {
        return new ArrayList<>(threadList);
    }

    /**
     * fetch local and fetch newest
     */
    public void firstPage(IFetchListListener listListener) {
        // Loads up to 200 stored threads older than now, calls onLocalCache only if any were
        // found, then always requests newer threads from the server. listListener must be non-null
        // here.
        if (account != null) {
            List<CMThread> list = ThreadDao.queryThreadBefore(account.mailbox, System.currentTimeMillis(), folderTag, 200);
            if (list != null && list.size() > 0) {
                cacheThreadListInMem(list);
                listListener.onLocalCache(account, folderTag);
            }

            updateNew(listListener);
        } else {
            listListener.onError(new CMException(-1, "account invalid"));
        }

    }

    /**
     * listListener may be null, as ThreadOperations passes; messages of every returned thread are
     * fetched.
     */
    public void updateNew(IFetchListListener listListener) {
        if (account != null) {
            ThreadListApi.threadListSync(account, folderTag,
                    CursorActionType.Newer, new ListSyncListener(listListener,true));
        } else if (listListener != null) {
            listListener.onError(new CMException(-1, "account invalid"));
        }
    }

    public void updateNew(IFetchListListener listListener,boolean isNeedFetchMessage) {
        if (account != null) {
            ThreadListApi.threadListSync(account, folderTag,
                    CursorActionType.Newer, new ListSyncListener(listListener,isNeedFetchMessage));
        } else if (listListener != null) {
            listListener.onError(new CMException(-1, "account invalid"));
        }
    }

    /**
     * load 10 more items from server or local.
     *
     * @param localTail  last item send ts in local cache
     * @param listListener
     */
    public void loadMore(long localTail, final IFetchListListener listListener, boolean isActive) {
        if (account != null) {
            List<CMThread> list = ThreadDao.queryThreadBefore(account.mailbox, localTail, folderTag, MAX_NUM_PER_PAGE);
            if (list != null && list.size() > 0) {
                cacheThreadListInMem(list);
                listListener.onLocalCache(account, folderTag);
            } else {
                ThreadListApi.threadListSync(account, folderTag,
                        CursorActionType.Older, new ListSyncListener(listListener,true,isActive));
            }
        } else {
            listListener.onError(new CMException(-1, "account invalid"));
        }
    }

    /**
     * Does nothing and returns null unless the sent-mail setting is on. The built thread is merged
     * into memory, so an existing thread with the same id is updated and returned. It is then
     * persisted with its message and message detail before listeners are notified.
     */
    public synchronized CMThread createThreadByMessage(String account, CMMessage msg) {
        CMThread threadFinal = null;
        if (AppContext.getInstance().commonSetting.getSentMailSetting()) {
            CMThread cmThread = ThreadAssembler.createThreadByMessage(account, msg);
            threadFinal = cacheThreadInMem(cmThread);
            ThreadDao.insertOrUpdateThread(threadFinal);
            MessageDao.insertOrUpdateMessage(msg);
            MessageDetailDao.saveOrUpdate(MessageAssembler.buildMessageDetail(msg));
            AppContext.getBroadcast().sendBroadcast("ACTION_THREADLIST_CHANGED",
                    1048577);
            MessageList.notifyMessageListChanged(1048578, threadFinal.id);
        }
        return threadFinal;
    }

    /**
     * Each of these delegates to ThreadOperations with this center's mailbox and folder, and
     * silently does nothing when the account is null.
     */
    public void flagThreads(List<CMThread> list, boolean flag) {
        if (account != null) {
            ThreadOperations.flagThreads(account.mailbox, folderTag, list, flag);
        }
    }

    public void markAsRead(List<CMThread> list, boolean read) {
        if (account != null) {
            ThreadOperations.markAsRead(account.mailbox, folderTag, list, read);
        }
    }

    public void deleteThreads(List<CMThread> list) {
        if (account != null) {
            ThreadOperations.deleteThreads(account.mailbox, folderTag, list);
        }
    }

    public void moveThreadsTo(List<CMThread> list, String toFolder) {
        if (account != null) {
            ThreadOperations.moveTo(account.mailbox, folderTag, list, toFolder);
        }
    }

    public void moveThreadsToCategory(List<CMThread> list, String toCategoryFolder) {
        if (account != null) {
            ThreadOperations.moveThreadsToCategory(account.mailbox, folderTag, list, toCategoryFolder);
        }
    }

    /**
     * Memory is checked under the lock, and the database is queried outside it. A thread found
     * only in the database is returned without being added to the memory cache.
     */
    public CMThread getThreadById(String threadId) {
        CMThread thread;
        synchronized (this) {
            thread = id2Thread.get(threadId);
        }
        if (thread == null && account != null) {
            thread = ThreadDao.queryThreadById(account.mailbox, folderTag, threadId);
        }
        return thread;
    }

    /**
     * Clears memory and, for this folder only, message-list caches, threads, thread cursors and
     * messages in storage.
     */
    public synchronized void clearLocalCache() {
        id2Thread.clear();
        threadList.clear();
        if (account != null) {
            MessageList.removeMessageListCacheByFolder(account.mailbox, folderTag);
            ThreadDao.clearLocalCache(account.mailbox, folderTag);
            ThreadDao.clearThreadCursorCache(account.mailbox, folderTag);
            MessageDao.clearLocalCache(account.mailbox, folderTag);
            LogUtils.e("invalidate_clearLocalCache:" + account.mailbox + " folder:" + folderTag);
        }
    }

    /**
     * A null list is ignored; the sync listener passes the server's deleted ids here.
     */
    private synchronized void removeThreadsById(List<String> threadIdList) {
        if (threadIdList != null) {
            for (String threadId : threadIdList) {
                removeThreadById(threadId);
            }
        }
    }

    /**
     * The database rows, cursor and messages are deleted even when the id is not in memory, so a
     * thread stored only on disk is still removed.
     */
    public synchronized void removeThreadById(String threadId) {
        CMThread thread = id2Thread.remove(threadId);
        if (thread != null) {
            threadList.remove(thread);
            MessageList.removeMessageListCache(thread);
        }
        if (account != null) {
            ThreadDao.deleteThreadById(account.mailbox, folderTag, threadId);
            ThreadDao.deleteThreadCursor(account.mailbox, threadId, folderTag);
            MessageDao.clearLocalCache(account.mailbox, threadId, folderTag);
        }
    }

    /**
     * Starts a newer-message sync for the thread with no listener to report back.
     */
    private static void fetchMessages(CMThread updateThread) {
        MessageList messageList = MessageList.obtainMessageList(updateThread);
        messageList.updateNew(null);
    }

    public static void fetchMessages(List<CMThread> list) {
        for (CMThread t : list) {
            fetchMessages(t);
        }
    }

    /**
     * Cache the thread in mem
     *
     * @param t
     * @return the cached final thread object.
     */
    public synchronized CMThread cacheThreadInMem(CMThread t) {
        CMThread dst = id2Thread.get(t.id);
        if (dst != null) {
            dst.update(t);
        } else {
            id2Thread.put(t.id, t);
            threadList.add(t);
            t.updateContactsForAvatar();
            dst = t;
        }
        return dst;
    }

    public synchronized void removeThreadsFromMem(List<CMThread> threadsBackup) {
        for (CMThread t : threadsBackup) {
            removeFromMem(t);
        }
    }

    /**
     * Each element is replaced in place with its cached instance, so the list must be mutable.
     * Later users of the list, such as the sync listener's database write and message fetch, then
     * work on the shared objects.
     */
    public synchronized void cacheThreadListInMem(List<CMThread> list2Cache) {
        for (int i = 0; i < list2Cache.size(); i++) {
            CMThread t = list2Cache.get(i);
            list2Cache.set(i, cacheThreadInMem(t));
        }
    }

    /**
     * When the id is not cached, temp is null and threadList.remove(null) removes nothing.
     */
    public synchronized void removeFromMem(CMThread t) {
        LogUtils.e("sort", "removeFromMem:" + t.id);
        CMThread temp = id2Thread.remove(t.id);
        threadList.remove(temp);
    }

    /**
     * Inner class, so it reads the owning center's account and folderTag when reporting and
     * saving.
     */
    private class ListSyncListener extends ThreadListApi.ThreadListSyncListener {

        IFetchListListener listListener;
        boolean fetchMessage = true;
        boolean isActive = false;

        ListSyncListener(IFetchListListener listListener,boolean isNeedFetchMessage) {
            this.listListener = listListener;
            fetchMessage = isNeedFetchMessage;
        }

        /**
         * Used by loadMore; isActive enables the empty-result toast.
         */
        ListSyncListener(IFetchListListener listListener,boolean isNeedFetchMessage,boolean isActive) {
            this.listListener = listListener;
            fetchMessage = true;
            this.isActive = isActive;
        }

        @Override
        public void onFailure(int code, String message) {
            if (listListener != null) {
                listListener.onError(new CMException(code, message));
            }
        }

        /**
         * The direction comes from the request's "actionType" parameter and defaults to Newer.
         * Strangers are processed before caching so known contacts replace stranger entries in the
         * threads. The listener is told before the results are persisted, messages are fetched and
         * deletions are applied.
         */
        @Override
        public void onSuccess(List<CMThread> list, List<String> deleteItems, RequestParams params) {
            CursorActionType actionType = CursorActionType.Newer;
            for (NameValuePair pair : params.getParamsList()) {
                if (pair.getName().equals("actionType")) {
                    // valueOf throws IllegalArgumentException if the value is not an exact
                    // constant name.
                    actionType = CursorActionType.valueOf(pair.getValue());
                    break;
                }
            }
            saveStrangers(list);
            cacheThreadListInMem(list);
            if (listListener != null) {
                listListener.onSuccess(account, folderTag, list.size(), actionType);
            }

            ThreadDao.insertOrUpdateThreads(list);
            if (fetchMessage) {
                fetchMessages(list);
            }
            removeThreadsById(deleteItems);
            if (list.size() == 0 && isActive){
                CommonUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToast(AppContext.getInstance(),"No more data");
                    }
                });
            }
            // Broadcasts when memory still holds threads or the server reported deletions, so an
            // empty page in an empty folder broadcasts nothing.
            if (threadList.size() > 0 || (deleteItems != null && deleteItems.size() > 0)) {
                AppContext.getBroadcast().sendBroadcast("ACTION_THREADLIST_CHANGED",
                        1048577);
            }
        }
    }

    /**
     * Recipients are collected and known contacts swapped into each thread on the calling thread.
     * Saving the collected stranger contacts then runs on ThreadPool.service. The list is complete
     * before the task is submitted and is not changed afterwards.
     */
    public static void saveStrangers(List<CMThread> list) {
        final List<StrangerContact> strangerContacts = new ArrayList<>();
        for (CMThread thread : list) {
            saveStranger(strangerContacts, thread);
        }
        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                for (StrangerContact cm : strangerContacts) {
                    ContactCenter.getInstance().saveStrangerContact(cm);
                }
            }
        });
    }

    /**
     * The sender is queued only when isStranger is true, but every to, cc and bcc entry is cast to
     * StrangerContact, so each must be one or the cast throws. The owner is set before queuing.
     * The stranger object is queued even when a known contact replaces it in the thread.
     */
    private static void saveStranger(List<StrangerContact> strangerContacts, CMThread thread) {
        if (thread.from != null && thread.from.isStranger()) {
            thread.from.owner = thread.accountID;
            strangerContacts.add((StrangerContact) thread.from);
            CMContact ct = ContactCenter.getInstance().getContactByEmail(thread.from.email);
            if (ct != null) {
                thread.from = ct;
            }
        }
        if (thread.to != null && !thread.to.isEmpty()) {
            for (int i = 0; i < thread.to.size(); i++) {
                CMContact cm = thread.to.get(i);
                cm.owner = thread.accountID;
                strangerContacts.add((StrangerContact) cm);
                CMContact ct = ContactCenter.getInstance().getContactByEmail(cm.email);
                if (ct != null) {
                    thread.to.set(i, ct);
                }
            }
        }
        if (thread.cc != null && !thread.cc.isEmpty()) {
            for (int i = 0; i < thread.cc.size(); i++) {
                CMContact cm = thread.cc.get(i);
                cm.owner = thread.accountID;
                strangerContacts.add((StrangerContact) cm);
                CMContact ct = ContactCenter.getInstance().getContactByEmail(cm.email);
                if (ct != null) {
                    thread.cc.set(i, ct);
                }
            }
        }
        if (thread.bcc != null && !thread.bcc.isEmpty()) {
            for (int i = 0; i < thread.bcc.size(); i++) {
                CMContact cm = thread.bcc.get(i);
                cm.owner = thread.accountID;
                strangerContacts.add((StrangerContact) cm);
                CMContact ct = ContactCenter.getInstance().getContactByEmail(cm.email);
                if (ct != null) {
                    thread.bcc.set(i, ct);
                }
            }
        }
    }
}
