package com.belrador.letterchat.ui.activities.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belrador.letterchat.R;
import com.belrador.letterchat.api.CursorActionType;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.model.EmailFolderModel;
import com.belrador.letterchat.ui.activities.assistant.AssistantUtil;
import com.belrador.letterchat.ui.activities.thread.actions.ActionHelper;
import com.belrador.letterchat.ui.activities.thread.item.AbsMessageItem;
import com.belrador.letterchat.ui.activities.thread.item.MessageItem;
import com.belrador.letterchat.ui.activities.thread.item.ThreadItem;
import com.belrador.letterchat.ui.activities.thread.loader.CategoryMsgLoader;
import com.belrador.letterchat.ui.activities.thread.loader.FlaggedMsgLoader;
import com.belrador.letterchat.ui.activities.thread.loader.IListLoader;
import com.belrador.letterchat.ui.activities.thread.loader.SnoozeMsgLoader;
import com.belrador.letterchat.ui.activities.thread.loader.ThreadAllLoader;
import com.belrador.letterchat.ui.activities.thread.loader.ThreadListLoader;
import com.belrador.letterchat.ui.activities.thread.loader.UnreadMsgLoader;
import com.belrador.letterchat.utils.ThreadPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Presenter of the thread list. It picks the loaders for the current account and folder: All
 * Inboxes of every account through ThreadAllLoader, one account's folder through its
 * ThreadListCenter, Unread, Flagged and Snoozed from the local store, and a category through its
 * message list. Rows are built off the main thread and handed to the view there.
 */
public class ThreadListPresenter {
    /**
     * Set before init to open another folder than the default one.
     */
    public String currentFolderId;
    public String currentFolder;

    private IThreadListView view;
    private Handler handler = new Handler(Looper.getMainLooper());
    private List<IListLoader> loaders = new ArrayList<>();
    // raised on every load, so answers meant for an earlier folder are dropped
    private int generation;
    private int displaySeq;
    private boolean loadingMore;
    private boolean scrollToTop;

    public ThreadListPresenter(IThreadListView view) {
        this.view = view;
    }

    /**
     * Opens the folder set beforehand, or All Inboxes / Inbox as the account selection says.
     */
    public void init(Context context) {
        if (currentFolderId == null) {
            if (AccountCenter.getInstance().isAllBoxes()) {
                currentFolderId = "All:";
                currentFolder = context.getString(R.string.others_All_Inboxes);
            } else {
                currentFolderId = "Inbox";
                currentFolder = context.getString(R.string.inbox);
            }
        }
        load(getSelectedAccount());
    }

    /**
     * Shows another folder of the account chosen in AccountCenter.
     */
    public void switchFolder(String folderId, String folderName) {
        switchFolder(getSelectedAccount(), folderId, folderName);
    }

    /**
     * Shows a folder of the given mailbox; a null mailbox means every account.
     */
    public void switchFolder(String account, String folderId, String folderName) {
        currentFolderId = folderId;
        currentFolder = folderName;
        load(account);
        view.setTitle(currentFolder);
    }

    /**
     * Asks every loader for newer rows (Newer). A manual refresh of a local-only folder reads the
     * store again instead.
     */
    public void updateNew(boolean manual) {
        if (loaders.isEmpty()) {
            view.stopLoading();
            return;
        }
        for (final IListLoader loader : loaders) {
            if (manual && !loader.canLoadMore()) {
                loader.loadFirstPage();
            } else {
                ThreadPool.service.execute(new Runnable() {
                    @Override
                    public void run() {
                        loader.updateNew();
                    }
                });
            }
        }
    }

    /**
     * Asks for the rows older than the oldest one each loader holds (Older). isActiveLoadMore lets
     * the loaders tell the user when there is nothing more.
     */
    public void loadMore(final boolean isActiveLoadMore) {
        if (loadingMore) {
            return;
        }
        if (!canLoadMore()) {
            view.stopLoading();
            return;
        }
        loadingMore = true;
        for (final IListLoader loader : loaders) {
            if (!loader.canLoadMore()) {
                continue;
            }
            final long tail = getTail(loader);
            ThreadPool.service.execute(new Runnable() {
                @Override
                public void run() {
                    loader.loadMore(tail, isActiveLoadMore);
                }
            });
        }
    }

    public boolean canLoadMore() {
        for (IListLoader loader : loaders) {
            if (loader.canLoadMore()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the rows from what the loaders hold now, e.g. after an action changed them.
     */
    public void refreshList() {
        show();
    }

    private String getSelectedAccount() {
        if (AccountCenter.getInstance().isAllBoxes()) {
            return null;
        }
        CMAccount account = AccountCenter.getInstance().getCurrentAccount();
        return account != null ? account.mailbox : null;
    }

    private void load(String account) {
        generation++;
        loadingMore = false;
        loaders = buildLoaders(account, currentFolderId, new LoaderCallback(generation));
        scrollToTop = true;
        // shared centers may already hold rows of this folder
        show();
        if (loaders.isEmpty()) {
            view.stopLoading();
            return;
        }
        view.startLoading();
        for (IListLoader loader : loaders) {
            loader.loadFirstPage();
        }
    }

    private List<IListLoader> buildLoaders(String account, String folderId, IListLoader.ILoaderCallback callback) {
        List<IListLoader> list = new ArrayList<>();
        if (folderId == null) {
            return list;
        }
        List<String> mailboxes = new ArrayList<>();
        if (account != null) {
            mailboxes.add(account);
        } else {
            for (CMAccount cmAccount : AccountCenter.getInstance().getAccountListWithoutInvalidToken()) {
                mailboxes.add(cmAccount.mailbox);
            }
        }

        if ("Unread".equals(folderId)) {
            for (String mailbox : mailboxes) {
                UnreadMsgLoader loader = UnreadMsgLoader.obtainUnreadMsgLoader(mailbox);
                loader.setCallback(callback);
                list.add(loader);
            }
        } else if ("Flagged".equals(folderId)) {
            for (String mailbox : mailboxes) {
                list.add(new FlaggedMsgLoader(mailbox, callback));
            }
        } else if ("Snoozed".equals(folderId)) {
            for (String mailbox : mailboxes) {
                list.add(new SnoozeMsgLoader(mailbox, callback));
            }
        } else if (AssistantUtil.isCategory(folderId)) {
            for (String mailbox : mailboxes) {
                list.add(new CategoryMsgLoader(mailbox, folderId, callback));
            }
        } else if (account == null) {
            list.add(new ThreadAllLoader(folderId, callback));
        } else {
            CMAccount cmAccount = AccountCenter.getInstance().getAccountByMailbox(account);
            if (cmAccount != null) {
                EmailFolderModel folder = cmAccount.getVirtualFolderById(folderId);
                if (folder != null) {
                    list.add(new ThreadListLoader(account, folder.folderTag, callback));
                }
            }
        }
        return list;
    }

    /**
     * Send time of the oldest row the loader holds, or now when it holds none.
     */
    private long getTail(IListLoader loader) {
        long tail = System.currentTimeMillis();
        for (Object o : loader.getList()) {
            long ts = tail;
            if (o instanceof CMThread) {
                ts = ((CMThread) o).sendts;
            } else if (o instanceof CMMessage) {
                ts = ((CMMessage) o).sendts;
            }
            if (ts < tail) {
                tail = ts;
            }
        }
        return tail;
    }

    private void show() {
        final int gen = generation;
        final int seq = ++displaySeq;
        final List<IListLoader> current = loaders;
        final String folderId = currentFolderId;
        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                final List<AbsMessageItem> items = buildItems(current, folderId);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // a newer build or another folder supersedes this one
                        if (gen != generation || seq != displaySeq) {
                            return;
                        }
                        boolean top = scrollToTop;
                        scrollToTop = false;
                        view.displayList(items, top);
                    }
                });
            }
        });
    }

    /**
     * Threads become ThreadItems (those snoozed into the future left out), messages MessageItems
     * with the folder's swipe actions; a row met twice is kept once. The result is sorted pinned
     * first, then newest first.
     */
    private List<AbsMessageItem> buildItems(List<IListLoader> loaders, String folderId) {
        List<AbsMessageItem> items = new ArrayList<>();
        Set<String> keys = new HashSet<>();
        int leftMask = 0;
        int rightMask = 0;
        long now = System.currentTimeMillis();
        if (folderId != null) {
            leftMask = ActionHelper.getActionMaskByFolderName(folderId, 0);
            rightMask = ActionHelper.getActionMaskByFolderName(folderId, 1);
        }
        for (IListLoader loader : loaders) {
            for (Object o : loader.getList()) {
                if (o instanceof CMThread) {
                    CMThread thread = (CMThread) o;
                    // a thread snoozed into the future leaves the list until its time
                    if (thread.snooze_ts > now) {
                        continue;
                    }
                    if (keys.add("t:" + thread.accountID + ":" + thread.folderTag + ":" + thread.id)) {
                        items.add(new ThreadItem(thread));
                    }
                } else if (o instanceof CMMessage) {
                    CMMessage message = (CMMessage) o;
                    if (keys.add("m:" + message.accountId + ":" + message.msgId)) {
                        MessageItem item = new MessageItem(message);
                        item.leftActionMask = leftMask;
                        item.rightActionMask = rightMask;
                        items.add(item);
                    }
                }
            }
        }
        Collections.sort(items);
        return items;
    }

    /**
     * Loader answers come on pool threads; they are handled on the main thread, and only while
     * their folder is still the one shown.
     */
    private class LoaderCallback implements IListLoader.ILoaderCallback {
        private final int gen;

        LoaderCallback(int gen) {
            this.gen = gen;
        }

        @Override
        public void onLocalCache() {
            finish(true);
        }

        @Override
        public void onSucceed(final boolean updated, CursorActionType actionType) {
            finish(updated);
        }

        @Override
        public void onFailed() {
            finish(false);
        }

        /**
         * On the main thread and only while this load is current: shows the rows again if they
         * changed and ends the loading state.
         */
        private void finish(final boolean changed) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gen != generation) {
                        return;
                    }
                    loadingMore = false;
                    if (changed) {
                        show();
                    }
                    view.stopLoading();
                }
            });
        }
    }
}
