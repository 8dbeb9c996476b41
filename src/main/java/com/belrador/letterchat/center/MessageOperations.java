package com.belrador.letterchat.center;

import com.belrador.letterchat.api.BatchCommandManager;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.data.store.MessageDao;
import com.belrador.letterchat.data.store.ThreadDao;
import com.belrador.letterchat.model.EmailFolderModel;
import com.belrador.letterchat.ui.activities.assistant.AssistantUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * message operations. Such as flag, mark as read, delete, move...
 * Like ThreadOperations, each change goes to memory and the store at once, and a BatchCommand is
 * queued for the server; the next sync of the folder sends it. A null account does nothing.
 */
public class MessageOperations {

    public static void flagMessagesMem(List<CMMessage> messages, boolean flag) {
        for (CMMessage message : messages) {
            message.starred = flag;
        }
    }

    public static void markAsReadMem(List<CMMessage> messages, boolean read) {
        for (CMMessage message : messages) {
            message.read_status = read;
        }
    }

    public static void flagMessage(CMAccount account, CMMessage message, boolean flag) {
        List<CMMessage> list = new ArrayList<>(1);
        list.add(message);
        flagMessages(account, list, flag);
    }

    /**
     * The thread of each message keeps its flagged state in step: flagged while any stored message
     * of it is.
     */
    public static void flagMessages(CMAccount account, List<CMMessage> messages, boolean flag) {
        if (account == null || messages == null || messages.isEmpty()) {
            return;
        }
        flagMessagesMem(messages, flag);
        MessageDao.updateFlag(messages, flag);
        for (CMMessage message : messages) {
            CMThread thread = getThread(account, message);
            if (thread != null) {
                thread.flagged = MessageDao.getFlaggedCount(account.mailbox, thread.id, thread.folderTag) > 0 ? 1 : 0;
                ThreadDao.insertOrUpdateThread(thread);
            }
        }
        for (Map.Entry<String, List<String>> entry : idsByFolder(messages).entrySet()) {
            BatchCommandManager.getInstance(account.mailbox).addMessagesUpdateCommand(entry.getKey(), flag, "\\Flagged", entry.getValue());
        }
        sync(account, messages);
        notifyChanged();
    }

    /**
     * Thread unread counts are recounted from the store.
     */
    public static void markAsRead(CMAccount account, List<CMMessage> messages, boolean read) {
        if (account == null || messages == null || messages.isEmpty()) {
            return;
        }
        markAsReadMem(messages, read);
        MessageDao.updateReadStatus(messages, read);
        for (CMMessage message : messages) {
            CMThread thread = getThread(account, message);
            if (thread != null) {
                thread.unReadCount = MessageDao.getUnreadCount(account.mailbox, thread.id, thread.folderTag);
                ThreadDao.insertOrUpdateThread(thread);
            }
        }
        for (Map.Entry<String, List<String>> entry : idsByFolder(messages).entrySet()) {
            BatchCommandManager.getInstance(account.mailbox).addMessagesUpdateCommand(entry.getKey(), read, "\\Seen", entry.getValue());
        }
        sync(account, messages);
        notifyChanged();
    }

    /**
     * The messages are already gone from memory; their rows are removed and the delete is queued.
     */
    public static void deleteMessages(CMAccount account, List<CMMessage> messages) {
        if (account == null || messages == null || messages.isEmpty()) {
            return;
        }
        MessageDao.removeMessages(messages);
        for (Map.Entry<String, List<String>> entry : idsByFolder(messages).entrySet()) {
            BatchCommandManager.getInstance(account.mailbox).addMessagesUpdateCommand(entry.getKey(), true, "\\Deleted", entry.getValue());
        }
        sync(account, messages);
        notifyChanged();
    }

    /**
     * Drops the message from its list in memory and from the store, keyed by its current thread
     * id and folder.
     */
    public static void removeMessageLocal(CMAccount account, CMMessage message) {
        MessageDao.removeMessage(message);
        MessageList.obtainMessageList(message.accountId, message.threadId, message.folder).removeMessageFromMem(message);
    }

    /**
     * Re-files the messages under the target folder in the store.
     */
    public static void moveToLocal(CMAccount account, List<CMMessage> messages, String targetFolderTag) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        MessageDao.removeMessages(messages);
        for (CMMessage message : messages) {
            message.folder = targetFolderTag;
        }
        MessageDao.insertOrUpdateMessages(messages);
    }

    /**
     * Moves the messages from their folder to targetFolderTag. The target folder's list is synced
     * too when its model is given.
     */
    public static void moveTo(CMAccount account, List<CMMessage> messages, String targetFolderTag, EmailFolderModel folderModel) {
        if (account == null || messages == null || messages.isEmpty()) {
            return;
        }
        Map<String, List<String>> idsByFolder = idsByFolder(messages);
        List<String> fromFolders = new ArrayList<>(idsByFolder.keySet());
        for (CMMessage message : messages) {
            MessageList.obtainMessageList(message.accountId, message.threadId, message.folder).removeMessageFromMem(message);
        }
        moveToLocal(account, messages, targetFolderTag);
        for (Map.Entry<String, List<String>> entry : idsByFolder.entrySet()) {
            BatchCommandManager.getInstance(account.mailbox).addMessagesMoveToCommand(entry.getKey(), targetFolderTag, entry.getValue());
        }
        for (String folder : fromFolders) {
            ThreadListCenter.obtainThreadListCenter(account.mailbox, folder).updateNew(null);
        }
        if (folderModel != null && !fromFolders.contains(folderModel.folderTag)) {
            ThreadListCenter.obtainThreadListCenter(account.mailbox, folderModel.folderTag).updateNew(null);
        }
        notifyChanged();
    }

    /**
     * The messages now carry toCategory as thread id; they are stored under it in "All:". The
     * source thread leaves the list once it has no stored messages, and the category row is
     * added to "All:" when missing.
     */
    public static void moveMessagesToCategory(CMAccount account, List<CMMessage> messages, String fromThreadId, String toCategory) {
        if (account == null || messages == null || messages.isEmpty()) {
            return;
        }
        Map<String, List<String>> idsByFolder = idsByFolder(messages);
        CMMessage latest = Collections.min(messages);
        MessageDao.removeMessages(messages);
        for (CMMessage message : messages) {
            message.threadId = toCategory;
            message.folder = "All:";
        }
        MessageDao.insertOrUpdateMessages(messages);

        for (String folder : idsByFolder.keySet()) {
            if (fromThreadId != null && MessageDao.getMessageCountOfThread(account.mailbox, folder, fromThreadId) <= 0) {
                ThreadListCenter.obtainThreadListCenter(account.mailbox, folder).removeThreadById(fromThreadId);
            }
            BatchCommandManager.getInstance(account.mailbox).addMessagesMoveToCommand(folder, toCategory, idsByFolder.get(folder));
        }

        ThreadListCenter allCenter = ThreadListCenter.obtainThreadListCenter(account.mailbox, "All:");
        if (allCenter.getThreadById(toCategory) == null) {
            CMThread categoryThread = AssistantUtil.buildCategoryThread(account.mailbox, toCategory);
            categoryThread.sendts = latest.sendts;
            if (categoryThread.subject == null) {
                categoryThread.subject = latest.subject;
            }
            allCenter.cacheThreadInMem(categoryThread);
        }
        allCenter.updateNew(null);
        notifyChanged();
    }

    /**
     * The messages go back to their original threads in the store, and the move out of the
     * category is queued.
     */
    public static void removeMessagesFromCategory(CMAccount account, String fromCate, List<CMMessage> messages) {
        if (account == null || messages == null || messages.isEmpty()) {
            return;
        }
        List<String> ids = new ArrayList<>();
        for (CMMessage message : messages) {
            if (!ids.contains(message.msgId)) {
                ids.add(message.msgId);
            }
        }
        MessageDao.removeMessagesFromCategory(messages);
        BatchCommandManager.getInstance(account.mailbox).addMessagesMoveToCommand(fromCate, "All:", ids);
        if (MessageDao.getMessageCountOfThread(account.mailbox, "All:", fromCate) <= 0) {
            ThreadListCenter.obtainThreadListCenter(account.mailbox, "All:").removeThreadById(fromCate);
        }
        ThreadListCenter.obtainThreadListCenter(account.mailbox, "All:").updateNew(null);
        notifyChanged();
    }

    /**
     * The thread the message is listed under, from memory or the store; null if neither has it.
     */
    private static CMThread getThread(CMAccount account, CMMessage message) {
        return ThreadListCenter.obtainThreadListCenter(account.mailbox, message.folder).getThreadById(message.threadId);
    }

    // message ids per folder tag, in first-seen order
    private static Map<String, List<String>> idsByFolder(List<CMMessage> messages) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        for (CMMessage message : messages) {
            List<String> ids = map.get(message.folder);
            if (ids == null) {
                ids = new ArrayList<>();
                map.put(message.folder, ids);
            }
            if (!ids.contains(message.msgId)) {
                ids.add(message.msgId);
            }
        }
        return map;
    }

    // a sync of each source folder sends the queued commands
    private static void sync(CMAccount account, List<CMMessage> messages) {
        for (String folder : idsByFolder(messages).keySet()) {
            ThreadListCenter.obtainThreadListCenter(account.mailbox, folder).updateNew(null);
        }
    }

    private static void notifyChanged() {
        AppContext.getBroadcast().sendBroadcast("ACTION_THREADLIST_CHANGED", 1048578);
        MessageList.notifyMessageListChanged(1048578, null);
    }
}
