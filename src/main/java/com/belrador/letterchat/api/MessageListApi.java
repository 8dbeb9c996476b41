/*
 * Fetches message lists and single message details from the server and turns the JSON replies into
 * CMMessage objects tied to a local account, folder and thread. syncMessages runs on ThreadPool,
 * attaches any pending batch commands and hands the reply to a MessagesSyncListener, which saves
 * the new cursor after its subclass has seen the messages. Both detail listeners read the first
 * entry of the "messages" array, but only MessageDetailListener runs it through parseCmMessage to
 * set owner ids and the local thread id.
 */
package com.belrador.letterchat.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.common.ServiceApi;
import com.belrador.letterchat.common.ServiceApiWithFixedPool;
import com.belrador.letterchat.common.UrlContainer;
import com.belrador.letterchat.data.BaseDao;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMAttachment;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.CMMessageDetail;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.data.CMThreadCursor;
import com.belrador.letterchat.data.store.IDHelper;
import com.belrador.letterchat.data.store.MessageDao;
import com.belrador.letterchat.utils.LogUtils;
import com.belrador.letterchat.utils.ThreadPool;

import java.util.ArrayList;
import java.util.List;

import vic.common.network.HttpCall;
import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpListener;

public class MessageListApi {

    /**
     * The batch-command lock is taken before popping. When nothing was popped it is released at
     * once; otherwise it stays held until the listener's onSucceed or onFailure releases it. The
     * listener learns which case applies from its commands field, set just before the request.
     */
    public static void syncMessages(final MessagesSyncListener listener) {
        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                RequestParams params = RequestParams.createPostRequestParams(UrlContainer.THREADS_MESSAGELIST);
                CMAccount account = AccountCenter.getInstance().getAccountByMailbox(listener.thread.accountID);
                params.put("token", account.cmToken);
                params.put("virtual_folder", listener.thread.folderTag);
                params.put("cursor", listener.thread.cursor);
                params.put("actionType", listener.actionType.name());
                params.put("threadid", listener.thread.threadID);
                // The server is asked for at most 10 messages per sync page.
                params.put("maxCount", String.valueOf(10));

                LogUtils.d("syncMessages add cmds begin.");
                BatchCommandManager.getInstance(listener.thread.accountID).lockBatchCommand();
                List<BatchCommand> commands = BatchCommandManager.getInstance(listener.thread.accountID).popCommands();
                if(commands != null && !commands.isEmpty()) {
                    params.put("cmds", JSONArray.toJSONString(commands));
                }else {
                    BatchCommandManager.getInstance(listener.thread.accountID).unlockBatchCommand();
                }
                LogUtils.d("syncMessages add cmds end.");

                listener.commands = commands;
                ServiceApiWithFixedPool.INSTANCE.doHttpRequest(params, listener);
            }
        });
    }

    /**
     * The message id is also kept in paramBundle under "id", so callbacks can tell which message a
     * reply belongs to. The returned HttpCall lets the caller keep or cancel the request.
     */
    public static HttpCall getMessageDetail(String token, String messageId, MessageDetailListener listener) {
        RequestParams params = RequestParams.createPostRequestParams(UrlContainer.MESSAGES_DETAIL);

        params.put("token", token);
        params.put("msgid", messageId);
        params.paramBundle.putString("id", messageId);

        return ServiceApi.getInstance().doHttpRequest(params, listener);
    }

    /**
     * Same request as getMessageDetail, but its listener skips parseCmMessage, so the parsed
     * message gets no account, folder or local thread id.
     */
    public static HttpCall getNewMessageDetail(String token, String messageId, NewMessageDetailListener listener) {
        RequestParams params = RequestParams.createPostRequestParams(UrlContainer.MESSAGES_DETAIL);

        params.put("token", token);
        params.put("msgid", messageId);
        params.paramBundle.putString("id", messageId);

        return ServiceApi.getInstance().doHttpRequest(params, listener);
    }

    public static HttpCall getMessageOriginal(String token, String messageId, HttpListener listener) {
        RequestParams params = RequestParams.createPostRequestParams(UrlContainer.MESSAGES_ORIGIN);

        params.put("token", token);
        params.put("msgid", messageId);
        params.paramBundle.putString("id", messageId);

        return ServiceApi.getInstance().doHttpRequest(params, listener);
    }

    /**
     * Holds the cursor thread, action type and popped commands for one sync round. A missing
     * account, a failed request, or a success all pass through here, so the batch lock and queue
     * stay consistent.
     */
    public static  abstract class  MessagesSyncListener implements HttpListener {
        CursorActionType actionType;
        CMThreadCursor thread;
        List<BatchCommand> commands;

        protected MessagesSyncListener(CMThreadCursor thread, CursorActionType actionType){
            this.thread = thread;
            this.actionType = actionType;
        }

        public abstract void onSucceed(List<CMMessage> messages, RequestParams params);
        public abstract void onFailure(int statusCode, String message);

        @Override
        public void onSucceed(HttpResponse result, RequestParams params) {
            CMAccount account = AccountCenter.getInstance().getAccountByMailbox(thread.accountID);
            // A missing account is turned into a failure. onFailure then restores any popped
            // commands and releases the lock.
            boolean accountExist = account != null;
            if (!accountExist){
                onFailure(-1, "account not exist.", result, params);
            }else {
                if(commands != null && !commands.isEmpty()){
                    BatchCommandManager.getInstance(thread.accountID).unlockBatchCommand();
                }

                JSONObject raw = JSON.parseObject(result.data);
                String newCursor = raw.getString("cursor");
                // When the server flags the local cache as invalid, stored messages for this
                // account, thread and folder are cleared before the new ones are passed on.
                boolean invalidateLocalCache = raw.getBoolean("invalidate_local_cache");

                if(invalidateLocalCache){
                    MessageDao.clearLocalCache(thread.accountID, thread.threadID, thread.folderTag);
                }

                // The subclass sees the messages before the cursor is advanced and saved. If it
                // throws, the old cursor stays stored.
                onSucceed(convertRaw(raw.getJSONArray("messages")), params);
                thread.cursor = newCursor;
                BaseDao.saveOrUpdate(thread);
            }
        }

        @Override
        public void onFailure(int statusCode, String message, HttpResponse result, RequestParams params) {
            // Popped commands go back to the queue before the lock is released, so they can be
            // sent on a later sync.
            if(commands != null && !commands.isEmpty()){
                BatchCommandManager.getInstance(thread.accountID).restoreCommands(commands);
                BatchCommandManager.getInstance(thread.accountID).unlockBatchCommand();
            }
            onFailure(statusCode, message);
        }

        /**
         * Each raw entry is parsed with this listener's account, folder and thread id.
         */
        List<CMMessage> convertRaw(JSONArray rawList){
            List<CMMessage> list = new ArrayList<>();
            for(int i = 0; i < rawList.size(); i++){
                CMMessage cmMessage = parseCmMessage(rawList.getJSONObject(i), thread.accountID, thread.folderTag, thread.threadID);
                list.add(cmMessage);
            }
            return list;
        }

    }

    private static CMMessage parseCmMessage(JSONObject raw, String accountId, String folderTag, String threadId) {
        String s = raw.toJSONString();
        CMMessage cmMessage = JSON.parseObject(s, CMMessage.class);
        cmMessage.accountId = accountId;
        cmMessage.folder = folderTag;
        // The server's thread id is kept in originalThreadId, and threadId is replaced by the
        // local thread id given by the caller.
        cmMessage.originalThreadId = cmMessage.threadId;
        cmMessage.threadId = threadId;
        setAttachmentsOwner(accountId, cmMessage);
        setParticipantsOwner(accountId, cmMessage);
        return cmMessage;
    }

    /**
     * Passes the list back through setAttachments, then stamps every attachment with the account
     * id. A null list is left untouched.
     */
    public static void setAttachmentsOwner(String accountID, CMMessage message) {
        if(message.attachments != null) {
            message.setAttachments(message.attachments);
            List<CMAttachment> attachments = message.attachments;
            for(CMAttachment attachment : attachments) {
                attachment.accountID = accountID;
            }
        }
    }

    /**
     * Each participant gets a stranger id for this account before its ids are collected into
     * fromId, toIds, ccIds and bccIds.
     */
    private static void setParticipantsOwner(String accountId, CMMessage cmMessage) {
        ApiUtil.strangerMakeId(accountId, cmMessage.from);
        if(cmMessage.from != null){
            cmMessage.fromId = IDHelper.contactId(cmMessage.from);
        }

        if(cmMessage.to != null && ! cmMessage.to.isEmpty()){
            for(CMContact contact : cmMessage.to){
                ApiUtil.strangerMakeId(accountId, contact);
            }
        }
        cmMessage.toIds = IDHelper.contactIds(cmMessage.to);

        if(cmMessage.cc != null && ! cmMessage.cc.isEmpty()){
            for(CMContact contact : cmMessage.cc){
                ApiUtil.strangerMakeId(accountId, contact);
            }
        }
        cmMessage.ccIds = IDHelper.contactIds(cmMessage.cc);

        if(cmMessage.bcc != null && ! cmMessage.bcc.isEmpty()){
            for(CMContact contact : cmMessage.bcc){
                ApiUtil.strangerMakeId(accountId, contact);
            }
        }
        cmMessage.bccIds = IDHelper.contactIds(cmMessage.bcc);

    }

    /**
     * Reads only the first message of the reply. An empty or missing "messages" array is reported
     * as failure -1001 with a null response.
     */
    public static abstract class NewMessageDetailListener implements HttpListener {

        protected NewMessageDetailListener() {
        }

        public abstract void onSucceed(CMMessageDetail messageDetail, CMMessage message);


        @Override
        public void onSucceed(HttpResponse result, RequestParams params) {
            JSONObject rawJson = JSON.parseObject(result.data);
            JSONArray rawMessages = rawJson.getJSONArray("messages");
            CMMessageDetail messageDetail;
            if (rawMessages != null && rawMessages.size() > 0) {
                JSONObject msg = rawMessages.getJSONObject(0);
                messageDetail = new CMMessageDetail();
                messageDetail.msgId = msg.getString("message_id");
                messageDetail.content = msg.getString("original_message");
                messageDetail.contentType = msg.getString("original_message_type");
                // The size is the character count of the original message text, or 0 when it is
                // absent.
                messageDetail.size = messageDetail.content != null ? messageDetail.content.length() : 0;
                String s = msg.toJSONString();
                // The message is mapped from JSON as it is, without the owner and thread fields
                // that parseCmMessage would set.
                CMMessage cmMessage = JSON.parseObject(s, CMMessage.class);
                onSucceed(messageDetail, cmMessage);
            } else {
                onFailure(-1001, "empty message", null, params);
            }
        }
    }


    /**
     * Like NewMessageDetailListener, but it stamps the detail with the thread's account and parses
     * the message with the thread's account, folder and id.
     */
    public static abstract class MessageDetailListener implements HttpListener {
        private final CMThread thread;

        protected MessageDetailListener(CMThread thread) {
            this.thread = thread;
        }

        public abstract void onSucceed(CMMessageDetail messageDetail, CMMessage message);

        @Override
        public void onSucceed(HttpResponse result, RequestParams params) {
            JSONObject rawJson = JSON.parseObject(result.data);
            JSONArray rawMessages = rawJson.getJSONArray("messages");
            CMMessageDetail messageDetail;
            if (rawMessages != null && rawMessages.size() > 0) {
                JSONObject msg = rawMessages.getJSONObject(0);
                messageDetail = new CMMessageDetail();
                messageDetail.msgId = msg.getString("message_id");
                messageDetail.content = msg.getString("original_message");
                messageDetail.contentType = msg.getString("original_message_type");
                messageDetail.size = messageDetail.content != null ? messageDetail.content.length() : 0;
                messageDetail.account = thread.accountID;
                CMMessage cmMessage = parseCmMessage(msg, thread.accountID, thread.folderTag, thread.id);
                onSucceed(messageDetail, cmMessage);
            } else {
                onFailure(-1001, "empty message", null, params);
            }
        }
    }



}
