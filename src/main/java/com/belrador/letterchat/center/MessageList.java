/*
 * Keeps an in-memory, sorted cache of the messages in one mail thread, keyed by account, thread id
 * and folder tag, and fills it from the local database and from server sync. Instances are shared
 * through a static list of weak references, so callers asking for the same thread get the same
 * object until it is garbage-collected or evicted. Paging reads the database first and asks the
 * server only when the local page is empty; new messages found by sync replace pending local
 * copies that share their tid. Sending a reply or resend updates memory, the thread record and the
 * database before handing the message to the email API, then broadcasts a list-changed event.
 */
package com.belrador.letterchat.center;

import android.os.Bundle;
import android.text.TextUtils;

import com.common.lib.utils.ToastUtils;
import com.belrador.letterchat.api.CursorActionType;
import com.belrador.letterchat.api.EmailApi;
import com.belrador.letterchat.api.MessageListApi;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.common.exception.CMException;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMAttachment;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.data.CMThreadCursor;
import com.belrador.letterchat.data.StrangerContact;
import com.belrador.letterchat.data.store.AttachmentDao;
import com.belrador.letterchat.data.store.MessageDao;
import com.belrador.letterchat.data.store.MessageDetailDao;
import com.belrador.letterchat.data.store.ThreadDao;
import com.belrador.letterchat.settings.SendEmailSetting;
import com.belrador.letterchat.ui.activities.assistant.AssistantUtil;
import com.belrador.letterchat.utils.CommonUtils;
import com.belrador.letterchat.utils.ThreadPool;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import vic.common.network.RequestParams;

public class MessageList {

    /**
     * One entry per live instance; entries whose referent was collected are pruned lazily during
     * any scan of the list, and every access holds the class lock.
     */
    private static List<WeakReference<MessageList>> messageListCache = new ArrayList<>();

    private CMThread thread;
    /**
     * Sync position for this thread, handed to each server sync listener and blanked by
     * clearMemCache.
     */
    public CMThreadCursor threadCursor;
    /**
     * Kept sorted by CMMessage's natural order after every merge; it holds the same objects as
     * id2Message, so an update made through one is seen through the other.
     */
    private List<CMMessage> messageList = new ArrayList<>();
    /**
     * Index from msgId to the cached instance, used to merge duplicates and to find a pending
     * message by the tid of its server copy.
     */
    private Map<String, CMMessage> id2Message = new HashMap<>();
    /**
     * Set once loadFirstPage has read the database; until then updateNew reruns the local load
     * instead of syncing.
     */
    private boolean hasLoadedFromCache;

    /**
     * Returns the live instance whose thread matches on all three keys, or creates and registers a
     * new one; a thread with the same id in another folder or account gets its own instance.
     */
    public static synchronized MessageList obtainMessageList(final CMThread threadQry){

        Iterator<WeakReference<MessageList>> iterator = messageListCache.iterator();
        MessageList ml;
        while (iterator.hasNext()) {
            WeakReference<MessageList> wr = iterator.next();
            ml = wr.get();
            if (ml == null) {
                iterator.remove();
                continue;
            }

            // Comparing all three keys calls equals on the cached thread, so its accountID, id and
            // folderTag must be non-null.
            if (ml.thread.accountID.equals(threadQry.accountID) && ml.thread.id.equals(threadQry.id)
                    && ml.thread.folderTag.equals(threadQry.folderTag)) {
                return ml;
            }
        }

        ml = new MessageList(threadQry);
        messageListCache.add(new WeakReference<>(ml));
        return ml;
    }

    /**
     * Drops the registry entry only; a caller still holding the instance can keep using it, but
     * later lookups build a fresh one.
     */
    public static synchronized void removeMessageListCache(final CMThread thread) {
        Iterator<WeakReference<MessageList>> iterator = messageListCache.iterator();
        while (iterator.hasNext()) {
            WeakReference<MessageList> wr = iterator.next();
            MessageList ml = wr.get();
            if (ml != null) {
                if (ml.thread.accountID.equals(thread.accountID) && ml.thread.id.equals(thread.id)
                        && ml.thread.folderTag.equals(thread.folderTag)) {
                    iterator.remove();
                }
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * Evicts every instance for one folder of one account, pruning collected entries on the way.
     */
    static synchronized void removeMessageListCacheByFolder(String accountId, String folderTag) {
        Iterator<WeakReference<MessageList>> iterator = messageListCache.iterator();
        while (iterator.hasNext()) {
            WeakReference<MessageList> wr = iterator.next();
            MessageList ml = wr.get();
            if (ml != null) {
                if (ml.thread.accountID.equals(accountId) && ml.thread.folderTag.equals(folderTag)) {
                    iterator.remove();
                }
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * Evicts every instance belonging to the account, whatever its folder.
     */
    static synchronized void removeMessageListCacheByAccount(String accountId) {
        Iterator<WeakReference<MessageList>> iterator = messageListCache.iterator();
        while (iterator.hasNext()) {
            WeakReference<MessageList> wr = iterator.next();
            MessageList ml = wr.get();
            if (ml != null) {
                if (ml.thread.accountID.equals(accountId)) {
                    iterator.remove();
                }
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * Returns strong references to the instances still alive at the time of the call; collected
     * entries are skipped, not removed.
     */
    public static synchronized List<MessageList> getMessageLists(){
        List<MessageList> messageLists = new ArrayList<>();
        for(WeakReference<MessageList> wr:messageListCache){
            MessageList ml = wr.get();
            if(ml != null){
                messageLists.add(ml);
            }
        }
        return messageLists;
    }

    /**
     * Prefers the full thread held by the thread list center; if it has none, a bare thread
     * carrying only the three keys is enough for matching and loading.
     */
    public static synchronized MessageList obtainMessageList(String account_id, String thread_id, String folder_tag){
        CMThread thread = ThreadListCenter.obtainThreadListCenter(account_id,folder_tag).getThreadById(thread_id);
        if(thread == null){
            thread = new CMThread();
            thread.accountID = account_id;
            thread.id = thread_id;
            thread.folderTag = folder_tag;
        }

        return obtainMessageList(thread);
    }

    /**
     * The thread id is added to the broadcast extras only when non-empty, so receivers must allow
     * it to be missing.
     */
    public static void notifyMessageListChanged(int typeForAnalytics, String thread_id){
        Bundle extras = new Bundle();
        if(!TextUtils.isEmpty(thread_id)){
            extras.putString("thread_id", thread_id);
        }
        AppContext.getBroadcast().sendBroadcast("ACTION_MESSAGELIST_CHANGED",typeForAnalytics,extras);
    }

    public CMAccount getOwnerAccount()
    {
        return thread.getAccount();
    }

    public String getFolderTag() {
        return thread.folderTag;
    }

    /**
     * Private so that instances are created only through obtainMessageList and are always
     * registered.
     */
    private MessageList(final CMThread thread){
        this.thread = thread;
        // Reuses the persisted cursor if one exists; otherwise starts a new cursor with an empty
        // cursor string for this thread.
        threadCursor = ThreadDao.getThreadCursor(thread.accountID,thread.id,thread.folderTag);
        if(threadCursor == null){
            threadCursor = new CMThreadCursor();
            threadCursor.accountID = thread.accountID;
            threadCursor.cursor = "";
            threadCursor.folderTag = thread.folderTag;
            threadCursor.threadID = thread.id;
        }
    }

    /**
     * Returns a copy, so callers can iterate while sync threads keep changing the cache.
     */
    public synchronized List<CMMessage> getMessageList()
    {
        return new ArrayList<>(messageList);
    }

    /**
     * Reads the database on the calling thread, so call it off the main thread; updateNew does
     * this itself through the pool.
     */
    public void loadFirstPage(final IMessageListListener listListener){
        // Loads up to 10 stored messages older than now as the first page.
        List<CMMessage> messages = MessageDao.getMessagesBefore(thread.accountID,thread.id, thread.folderTag, System.currentTimeMillis(), 10);
        if (messages != null && messages.size() > 0) {
            memInCache(messages);
            if (listListener != null)
                listListener.onLocalCache(messageList);
        }
        // Set even when the database had nothing, so the following updateNew goes to the server
        // instead of looping back here.
        hasLoadedFromCache = true;
        updateNew(listListener);
    }

    /**
     * Before any local load it only schedules loadFirstPage, which then calls back here; after
     * that it asks the server for messages newer than the cursor.
     */
    public void updateNew(final IMessageListListener listListener) {
        if (!hasLoadedFromCache) {
            ThreadPool.service.execute(new Runnable() {
                @Override
                public void run() {
                    loadFirstPage(listListener);
                }
            });
        } else {
            MessageListApi.syncMessages(new MessageListApi.MessagesSyncListener(threadCursor, CursorActionType.Newer) {
                @Override
                public void onSucceed(List<CMMessage> cmMessages, RequestParams params) {
                    // With no new messages the listener still gets onSuccess with the current
                    // cache, so it can end a refresh state.
                    if (cmMessages.size() == 0) {
                        if (listListener != null)
                            listListener.onSuccess(messageList, CursorActionType.Newer);
                    } else {
                        // Runs before memInCache so the contact swaps it makes on the received
                        // objects are what gets cached and stored.
                        saveStrangers(cmMessages);
                        memInCache(cmMessages);

                        // Snapshot taken after the merge, so the listener sees the new messages
                        // without waiting for the database writes below.
                        List<CMMessage> localMessages = getMessageList();
                        for (CMMessage cmMessage : cmMessages) {
                            // delete pending messages if server message has tid
                            MessageDao.removeMessageByTid(cmMessage.tid);
                            // delete temp tid_XXX thread
                            removeTempThreadByTid(cmMessage.tid);
                            AttachmentDao.deleteAttachmentByTid(cmMessage.tid);
                        }
                        // The list now holds the merged cached instances, because memInCache wrote
                        // them back into it.
                        MessageDao.insertOrUpdateMessages(cmMessages);
                        saveAttachmentsLocal(cmMessages);
                        if (listListener != null)
                            listListener.onSuccess(localMessages, CursorActionType.Newer);
                        notifyMessageListChanged(1048577, thread.id);
                    }
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    if (listListener != null)
                        listListener.onError(new CMException(errorCode, message));
                }
            });
        }
    }

    /**
     * Pages backwards from the tail timestamp: up to 10 stored messages first, and a server
     * request for older messages only when the database has none.
     */
    public void loadMore(final IMessageListListener listListener, final long tail, final boolean isAutoLoad)
    {
        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the pool thread, so the database read and any listener call happen off
                // the caller's thread.
                List<CMMessage> messages = MessageDao.getMessagesBefore(thread.accountID,thread.id, thread.folderTag, tail, 10);
                if (messages != null && messages.size() > 0) {
                    memInCache(messages);
                    if (listListener != null) {
                        listListener.onLocalCache(getMessageList());
                    }
                } else {
                    // Only reached when local storage is exhausted for this range; the server
                    // result is then cached, shown and stored.
                    MessageListApi.syncMessages(new MessageListApi.MessagesSyncListener(threadCursor, CursorActionType.Older) {
                        @Override
                        public void onSucceed(List<CMMessage> cmMessages, RequestParams params) {
                            if (cmMessages.size() > 0) {
                                saveStrangers(cmMessages);
                                memInCache(cmMessages);
                                if (listListener != null)
                                    listListener.onSuccess(getMessageList(), CursorActionType.Older);
                                MessageDao.insertOrUpdateMessages(cmMessages);
                                saveAttachmentsLocal(cmMessages);
                                notifyMessageListChanged(1048577, thread.id);
                            } else {
                                // The toast appears only for automatic loads and is posted to the
                                // main thread because this callback may run elsewhere.
                                if (isAutoLoad) {
                                    CommonUtils.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showShortToast(AppContext.getInstance(),"No more data");
                                        }
                                    });
                                }
                                // Hands the empty list, not the cache, so the listener can tell
                                // that nothing older exists.
                                if (listListener != null)
                                    listListener.onSuccess(cmMessages, CursorActionType.Older);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String message) {
                            if (listListener != null)
                                listListener.onError(new CMException(errorCode, message));
                        }
                    });
                }
            }
        });
    }

    /**
     * Marks the message with status 1 and sends it again, reusing the send parameters stored under
     * its msgId when present.
     */
    public CMMessage reSend(CMMessage message){
        message.status = 1;
        SendEmailSetting.SendEmailParam sendEmailParam = AppContext.getInstance().sendEmailSetting.getSendEmailParam(message.msgId);
        String html = AppContext.getInstance().accountSetting.getSignature(message.msgId);
        // The stored signature is deleted before sending, so a second resend of the same message
        // goes out without it.
        AppContext.getInstance().accountSetting.deleteSignature(message.msgId);
		
        if(sendEmailParam!=null){
            EmailApi.sendEmail(thread.getAccount(), message, sendEmailParam.type, sendEmailParam.replyId, null,html,2);
        }
        else {
            // Without stored parameters the resend is a new message whose reply id comes from
            // getReplyToMsgId.
            EmailApi.sendEmail(thread.getAccount(), message, EmailApi.MESSAGE_TYPE.New, getReplyToMsgId(), null,html,2);
        }

        return message;
    }

    /**
     * Builds a reply to replyOrg, or a fresh message in this thread when replyOrg is null, records
     * it locally, then sends it.
     */
    public CMMessage reply(CMMessage replyOrg, String content, List<File> attachments, int typeForAnalytics) {
        CMMessage message;
        if(replyOrg != null){
            message = MessageAssembler.buildReplyMessage(replyOrg,content,attachments);
        }
        else {
            message = MessageAssembler.buildMessage(thread, content, attachments);
        }
        message.read_status = true;
        // When the original belongs to a thread that AssistantUtil reports as a category, the
        // thread record for the message's own threadId is created or updated instead of this
        // list's thread.
        if(replyOrg != null && AssistantUtil.isCategory(replyOrg.threadId)){
            CMThread temp_thread = ThreadListCenter.obtainThreadListCenter(message.accountId, message.folder).getThreadById(message.threadId);
            if(temp_thread == null){
                temp_thread = ThreadAssembler.createThreadByMessage(message.accountId, message);
            }
            else {
                temp_thread.setLastMessage(message);
            }
            ThreadDao.insertOrUpdateThread(temp_thread);
            ThreadListCenter.obtainThreadListCenter(message.accountId, message.folder).cacheThreadInMem(temp_thread);
        }
        else {
            // Otherwise the message joins this cache and bumps this thread's count and last
            // message before the thread is saved.
            memInCache(message);
            thread.messageCount ++;
            thread.setLastMessage(message);
            ThreadDao.insertOrUpdateThread(thread);
            ThreadListCenter.obtainThreadListCenter(message.accountId, message.folder).cacheThreadInMem(thread);
        }
        MessageDao.insertOrUpdateMessage(message);
        saveAttachmentsLocal(message);
        MessageDetailDao.saveOrUpdate(MessageAssembler.buildMessageDetail(message));
        notifyMessageListChanged(1048577, thread.id);
        ThreadListCenter.obtainThreadListCenter(message.accountId, message.folder).cacheThreadInMem(thread);
        // With no original, replies to the first non-pending message in sorted order; an empty or
        // missing id sends as a new message.
        String replyId = replyOrg!=null?replyOrg.msgId:getReplyToMsgId();
        EmailApi.MESSAGE_TYPE type = TextUtils.isEmpty(replyId) ? EmailApi.MESSAGE_TYPE.New : EmailApi.MESSAGE_TYPE.Re;
        EmailApi.sendEmail(thread.getAccount(),message,type,replyId,null,null,typeForAnalytics);

        return message;
    }

    /**
     * Sends a message whose only content is the given file as a single attachment carrying the
     * given duration.
     */
    public CMMessage reply(File file, int duration) {
        CMMessage message = MessageAssembler.buildMessage(thread, null, null);
        message.read_status = true;
        CMAttachment attachment = MessageAssembler.buildAttachment(file, message.msgId, message.accountId);
        attachment.duration = duration;
        message.attachments = new ArrayList<>();
        message.attachments.add(attachment);

        memInCache(message);
        MessageDao.insertOrUpdateMessage(message);

        // Count and last message are updated before the thread is saved and recached, so the
        // thread list shows the new message.
        thread.messageCount ++;
        thread.setLastMessage(message);
        ThreadDao.insertOrUpdateThread(thread);

        saveAttachmentsLocal(message);
        MessageDetailDao.saveOrUpdate(MessageAssembler.buildMessageDetail(message));

        ThreadListCenter.obtainThreadListCenter(message.accountId, message.folder).cacheThreadInMem(thread);

        notifyMessageListChanged(1048577, thread.id);

        // Same New-or-Re choice as the text reply, with 2 passed as the analytics type.
        String replyId = getReplyToMsgId();
        EmailApi.MESSAGE_TYPE type = TextUtils.isEmpty(replyId) ? EmailApi.MESSAGE_TYPE.New : EmailApi.MESSAGE_TYPE.Re;
        EmailApi.sendEmail(thread.getAccount(), message, type, replyId, null,null,2);
        return message;
    }

    /**
     * Scans in sorted order and skips ids starting with "tid_"; returns null when every cached
     * message has such an id or the list is empty.
     */
    private synchronized String getReplyToMsgId()
    {
        for(int index = 0 ; index < messageList.size() ; index++){
            CMMessage cmMessage = messageList.get(index);
            if(cmMessage.msgId != null && !cmMessage.msgId.startsWith("tid_")){
                return cmMessage.msgId;
            }
        }
        return null;
    }

    /**
     * Empties both cache views and blanks the cursor, so the next sync starts again from an empty
     * cursor.
     */
    synchronized void clearMemCache(){
        messageList.clear();
        id2Message.clear();
        threadCursor.cursor = "";
    }

    public synchronized void removeMessagesFromMem(List<CMMessage> messages)
    {
        for(CMMessage deleteMessage:messages){
            removeMessageFromMem(deleteMessage);
        }
    }

    /**
     * Removes by msgId; if the id is not cached the map returns null and the list is left as it
     * was.
     */
    public synchronized void removeMessageFromMem(CMMessage message)
    {
        CMMessage delMessage = id2Message.remove(message.msgId);
        messageList.remove(delMessage);
    }

    /**
     * Does nothing while the cache is empty; otherwise the thread's last message moves to this one
     * when its sendts is at least that of the last cached message.
     */
    public synchronized void updateSetting(CMMessage message){
        if(messageList.size() > 0) {
            CMMessage lastMessage = messageList.get(messageList.size() - 1);
            if (message.sendts >= lastMessage.sendts)
                thread.setLastMessage(message);
            memInCache(message);
        }
    }

    /**
     * Merges a batch into the cache and replaces each element of the passed list with the cached
     * instance, so callers go on with merged objects.
     */
    public synchronized void memInCache(List<CMMessage> messages){
        for(int index = 0;index < messages.size();index ++){
            CMMessage message = messages.get(index);

            /*
             * 将匹配的tid message 从对象中清除
             */
            if(message.tid != null){
                // A server copy whose tid equals the msgId of a cached pending message removes
                // that pending entry, for example a pending message cached as "tid_7" gives way to
                // a server message with tid "tid_7".
                CMMessage tidMessage = id2Message.get(message.tid);
                if(tidMessage != null){
                    id2Message.remove(message.tid);
                    messageList.remove(tidMessage);
                }
            }
            CMMessage messageDst = id2Message.get(message.msgId);
            // An already cached message is updated in place and stays the shared instance, so no
            // duplicate is added.
            if(messageDst != null){
                messageDst.updateMessage(message);
                messages.set(index, messageDst);
                id2Message.put(messageDst.msgId, messageDst);
            }
            else {
                id2Message.put(message.msgId, message);
                messageList.add(message);
            }
        }
        // One sort after the whole batch rather than per insert.
        Collections.sort(messageList);
    }

    /**
     * Drops the thread named by the tid from the thread list only when the database no longer
     * holds any message for it in this folder.
     */
    private void removeTempThreadByTid(final String tid) {
        long msgCount = MessageDao.getMessageCountOfThread(thread.accountID, thread.folderTag, tid);
        if (msgCount <= 0)
            ThreadListCenter.obtainThreadListCenter(thread.accountID, thread.folderTag).removeThreadById(tid);
    }

    /**
     * Merges one message and returns the instance now held in the cache, which callers should keep
     * using.
     */
    public synchronized CMMessage memInCache(CMMessage message){
        CMMessage messageDst = id2Message.get(message.msgId);
        if(messageDst != null){
            messageDst.updateMessage(message);
            for(int index = 0;index < messageList.size();index ++){
                CMMessage cmMessage = messageList.get(index);
                // The list usually already holds this same object; the loop keeps the list slot
                // and the map entry pointing at one instance.
                if (cmMessage.msgId.equals(messageDst.msgId)) {
                    messageList.set(index,messageDst);
                    break;
                }
            }
            Collections.sort(messageList);
        }
        else {
            messageDst = message;
            messageList.add(messageDst);
            id2Message.put(messageDst.msgId, messageDst);
            Collections.sort(messageList);
        }
        return messageDst;
    }

    /**
     * Copies each message's time, snippet, subject, sender and id onto its attachments, then
     * stores all of them in one batch; no database call is made when no message has attachments.
     */
    private synchronized void saveAttachmentsLocal(List<CMMessage> messages)
    {
        List<CMAttachment> attachments = new ArrayList<>();
        for (CMMessage messageLocal:messages) {
            if (messageLocal.attachments == null || messageLocal.attachments.isEmpty())
                continue;

            for(CMAttachment e:messageLocal.attachments) {
                e.sendts = messageLocal.sendts;
                e.snippet = messageLocal.snippet;
                e.subject = messageLocal.subject;
                e.fromId = messageLocal.fromId;
                e.msg_id = messageLocal.msgId;
            }

            attachments.addAll(messageLocal.attachments);
        }

        if (!attachments.isEmpty())
            AttachmentDao.insertOrUpdateAttachments(attachments);
    }

    /**
     * Single-message form of the batch save, returning early when there are no attachments.
     */
    private synchronized void saveAttachmentsLocal(CMMessage message)
    {
        if (message.attachments == null ||message.attachments.size() <=0 )
            return;

        for(CMAttachment e:message.attachments) {
            e.sendts = message.sendts;
            e.snippet = message.snippet;
            e.subject = message.subject;
            e.fromId = message.fromId;
            e.msg_id = message.msgId;
        }
        AttachmentDao.insertOrUpdateAttachments(message.attachments);
    }

    /**
     * Contacts are collected and swapped on the calling thread, but saved through ContactCenter on
     * the pool.
     */
    private void saveStrangers(List<CMMessage> messages) {
        final List<StrangerContact> strangerContacts = new ArrayList<>();
        for (CMMessage msg:messages) {
            saveStranger(strangerContacts, msg);
        }

        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                for(StrangerContact cm:strangerContacts)
                    ContactCenter.getInstance().saveStrangerContact(cm);
            }
        });
    }

    /**
     * Each contact object is added to the stranger list before it may be replaced in the message
     * by a known contact with the same email, so the received object is what gets saved.
     */
    private void saveStranger(List<StrangerContact> strangers, CMMessage message)
    {
        CMContact addressCard;
        // The sender is collected only when it reports itself a stranger.
        if (message.from != null && message.from.isStranger()) {
            // Owner is set to the message's account so the saved contact is tied to it.
            message.from.owner = message.accountId;
            strangers.add((StrangerContact) message.from);
            addressCard = ContactCenter.getInstance().getContactByEmail(message.from.email);
            if (addressCard != null)
                message.from = addressCard;
        }

        // Every recipient in to, cc and bcc is collected and cast to StrangerContact, unlike the
        // sender, which is checked first.
        if (message.to != null && !message.to.isEmpty()) {
            for (int i = 0; i < message.to.size(); i++) {
                CMContact cm = message.to.get(i);
                cm.owner = message.accountId;
                strangers.add((StrangerContact) cm);
                addressCard = ContactCenter.getInstance().getContactByEmail(cm.email);
                if (addressCard != null)
                    message.to.set(i, addressCard);
            }
        }

        if (message.cc != null && !message.cc.isEmpty()) {
            for (int i = 0; i < message.cc.size(); i++) {
                CMContact cm = message.cc.get(i);
                cm.owner = message.accountId;
                strangers.add((StrangerContact) cm);
                addressCard = ContactCenter.getInstance().getContactByEmail(cm.email);
                if (addressCard != null)
                    message.cc.set(i, addressCard);
            }
        }

        if (message.bcc != null && !message.bcc.isEmpty()) {
            for (int i = 0; i < message.bcc.size(); i++) {
                CMContact cm = message.bcc.get(i);
                cm.owner = message.accountId;
                strangers.add((StrangerContact) cm);
                addressCard = ContactCenter.getInstance().getContactByEmail(cm.email);
                if (addressCard != null)
                    message.bcc.set(i, addressCard);
            }
        }
    }

    /**
     * onLocalCache receives database results, onSuccess receives server results with the sync
     * direction, and onError receives failed server syncs.
     */
    public interface IMessageListListener {
        void onLocalCache(List<CMMessage> messages);
        void onSuccess(List<CMMessage> messages, CursorActionType syncType);
        void onError(CMException ce);
    }
}
