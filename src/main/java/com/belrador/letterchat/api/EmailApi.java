/*
 * Builds and sends outgoing mail. The full sendEmail packs recipients, sender, subject, body part,
 * signature and attachment files into one multipart POST, and its callback updates local stores,
 * caches and listeners once the server answers. The shorter sendEmail overload and
 * sendUnsubsribleEmail both lead into the full sendEmail; the latter first turns a mailto URI into
 * a new message. Values the callbacks read back come through params.paramBundle, while the account
 * and message are captured by the anonymous listener. getEmailConfig fetches server configuration
 * and hands it to MetaParser for the given account.
 */
package com.belrador.letterchat.api;

import android.net.MailTo;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.common.lib.utils.ToastUtils;
import com.belrador.letterchat.ad.ADManager;
import com.belrador.letterchat.ad.ADUnitEnum;
import com.belrador.letterchat.ad.widgets.ADWindow;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.center.MessageAssembler;
import com.belrador.letterchat.center.MessageList;
import com.belrador.letterchat.center.SignatureManager;
import com.belrador.letterchat.center.ThreadListCenter;
import com.belrador.letterchat.common.EmailServiceApi;
import com.belrador.letterchat.common.ServiceApi;
import com.belrador.letterchat.common.UrlContainer;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMAttachment;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.data.SignatureModel;
import com.belrador.letterchat.data.StrangerContact;
import com.belrador.letterchat.data.store.MessageDao;
import com.belrador.letterchat.data.store.ThreadDao;
import com.belrador.letterchat.manager.AnalyticsManager;

import java.util.ArrayList;
import java.util.List;

import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpListener;

public class EmailApi {

    public enum MESSAGE_TYPE {
        New("new"),
        Re("reply"),
        Fwd("fwd"),
        ;

        /**
         * Wire value sent as "msgType". It differs from the enum's own name(): for example, Re
         * sends "reply", while name() would return "Re".
         */
        public String name;

        MESSAGE_TYPE(String name) {
            this.name = name;
        }
    }

    /**
     * Passes null for both the old message id and the attachments to remove, so the request
     * carries no "msgid" and no "removed_att_ids".
     */
    public static void sendEmail(CMAccount account, CMMessage message, MESSAGE_TYPE messageType, String signature, int sourceType) {
        sendEmail(account, message, messageType, null, null, signature, sourceType);
    }
    
    /**
     * Sends nothing when the mailto URI has no To address. The Cc text is wrapped as one
     * StrangerContact just as parsed, so a Cc holding several addresses stays a single entry. A
     * null signature lets sendEmail fall back to the account or default signature, and sourceType
     * 1 is above zero, so a successful send posts the analytics event.
     */
    public static void sendUnsubsribleEmail(CMAccount account,
                                            String mailToUri) {
        MailTo mailTo = MailTo.parse(mailToUri);
        if (!TextUtils.isEmpty(mailTo.getTo())) {
            ArrayList<CMContact> ccList = new ArrayList<>();
            ArrayList<CMContact> toList = new ArrayList<>();
            if (!TextUtils.isEmpty(mailTo.getCc())) {
                ccList.add(new StrangerContact(mailTo.getCc()));
            }
            toList.add(new StrangerContact(mailTo.getTo()));
            CMMessage message = MessageAssembler.buildMessage(null,
                    ccList,
                    null,
                    toList,
                    account.mailbox,
                    "All:",
                    mailTo.getSubject(),
                    mailTo.getBody(),
                    null);
            sendEmail(account, message, EmailApi.MESSAGE_TYPE.New, null, null, null, 1);
        }
    }

    public static void sendEmail(final CMAccount account, final CMMessage message, final MESSAGE_TYPE messageType,
                                 String oldMessageId, List<String> attachments2Del, String signature, int sourceType) {
        JSONObject metaObj = new JSONObject();

        // Saves the send parameters under msgId before the request goes out. Only onSucceed
        // deletes that entry, so a failed send leaves it stored.
        AppContext.getInstance().sendEmailSetting.saveSendEmailParam(message.msgId, oldMessageId, messageType);

        if(message.to != null && message.to.size() > 0) {
            // Recipients become an email-to-name map, so two contacts with the same email collapse
            // into one key that keeps the last name put.
            JSONObject to = new JSONObject();
            for(CMContact contact: message.to) {
                to.put(contact.email, contact.name);
            }
            metaObj.put("to", to);
        }

        if(message.cc != null && message.cc.size() > 0) {
            JSONObject cc = new JSONObject();
            for (CMContact contact : message.cc) {
                cc.put(contact.email, contact.name);
            }
            metaObj.put("cc", cc);
        }

        if(message.bcc != null && message.bcc.size() > 0) {
            JSONObject bcc = new JSONObject();
            for (CMContact contact : message.bcc) {
                bcc.put(contact.email, contact.name);
            }
            metaObj.put("bcc", bcc);
        }

        JSONObject from = new JSONObject();
        // The sender name comes from the account's own contact, looked up by mailbox.
        CMContact accountContact = ContactCenter.getInstance().getAccountContact(account.mailbox);
        from.put(account.mailbox, accountContact.name);
        metaObj.put("from", from);

        if(!TextUtils.isEmpty(message.subject)) {
            metaObj.put("subject", message.subject);
        }

        // The snippet is sent as the only element of "parts". When the snippet is null, no parts
        // key is written at all.
        if(message.snippet != null) {
            JSONArray part = new JSONArray();
            part.add(message.snippet);
            metaObj.put("parts", part);
        }

        RequestParams params = new RequestParams();
        params.setHttpMethod(RequestParams.HttpMethod.POST);
        params.setUrl(UrlContainer.SEND_EMAIL);

        JSONObject idsObj = new JSONObject();
        idsObj.put("tid", message.msgId);
        // Only replies and forwards tell the server which thread they belong to. A new message
        // sends just its "tid".
        if(messageType != MESSAGE_TYPE.New) {
            idsObj.put("thread_id", message.threadId);
        }

        // Signature precedence is the explicit argument first, then the mailbox's saved signature,
        // then the app default. The chosen text also goes into paramBundle so that onFailure can
        // store it.
        String signatrueContent;
        if(signature != null) {
            signatrueContent = signature;
        } else {
            SignatureModel model = SignatureManager.getInstance()
                    .getSignature(account.mailbox);
            if(model != null) {
                signatrueContent = model.content;
            } else {
                signatrueContent = AppContext.getInstance().commonSetting.getSignatureDefault().content;
            }
        }
        metaObj.put("signature", signatrueContent);

        if(!TextUtils.isEmpty(oldMessageId)) {
            idsObj.put("msgid", oldMessageId);
        }
        // Attachments to drop are sent only for forwards, and only when the list is non-empty.
        if(messageType == EmailApi.MESSAGE_TYPE.Fwd && attachments2Del != null && !attachments2Del.isEmpty()) {
            JSONArray rmAttIds = new JSONArray();
            for (String att2Del : attachments2Del) {
                rmAttIds.add(att2Del);
            }
            idsObj.put("removed_att_ids", rmAttIds);
        }
        params.put("ids", idsObj.toJSONString());
        params.put("msgType", messageType.name);
        params.put("sourceType", String.valueOf(sourceType));

        if(message.attachments != null && message.attachments.size() > 0) {
            JSONObject attachmentsObj = new JSONObject();
            for(CMAttachment file: message.attachments) {
                // One key links each file part to its metadata. It is used both as the multipart
                // field holding the local path and as the key in meta "attachments"; for example,
                // hashCode 12345 and id "a1" give "12345_a1".
                String id = file.hashCode() + "_" + file.id;
                JSONObject childObj = new JSONObject();
                childObj.put("filetype", file.contentType);
                childObj.put("is_inline", false);
                childObj.put("filename", file.name);
                childObj.put("audio_len", file.duration);
                attachmentsObj.put(id, childObj);
                params.put(id, file.getLocalPath());
            }
            metaObj.put("attachments", attachmentsObj);
        }
        params.put("token", account.cmToken);
        params.put("meta", metaObj.toJSONString());
        // Multipart is needed because the attachment entries above carry local file paths as
        // parts.
        params.setMultipart(true);

        params.paramBundle.putInt("sourceType", sourceType);
        params.paramBundle.putString("message_id", message.msgId);
        params.paramBundle.putString("content", signatrueContent);

        EmailServiceApi.getInstance().doHttpRequest(params, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                AppContext.getInstance().sendEmailSetting.delete(message.msgId);

                // The value is read from the request's paramBundle, not from the outer argument. A
                // sourceType of 0 or less skips the analytics event.
                int sourceType = params.paramBundle.getInt("sourceType");
                if(sourceType > 0) {
                    AnalyticsManager.getInstance().postEvent("sent.success", sourceType);
                }

                // The server's reply data is taken as the message's new thread id. When it is
                // null, the local thread keeps its old id.
                final String newThreadId = result.data;
                if(newThreadId != null) {
                    message.threadId = newThreadId;

                    // The local thread is looked up under the message id. It is removed before its
                    // id is changed, so the removal uses the old key, and it is then stored and
                    // cached again under the new id.
                    CMThread thread = ThreadListCenter.obtainThreadListCenter(account.mailbox, message.folder).getThreadById(message.msgId);
                    if(thread != null) {
                        ThreadListCenter.obtainThreadListCenter(account.mailbox, message.folder).removeThreadById(thread.id);

                        thread.id = newThreadId;
                        ThreadDao.insertOrUpdateThread(thread);
                        ThreadListCenter.obtainThreadListCenter(account.mailbox, message.folder).cacheThreadInMem(thread);
                    }
                }

                ToastUtils.showShortToast(AppContext.getInstance(), "send succeed");
                // the after-send ad, while its unit is on (VIP clears every unit)
                if(ADManager.getInstance().adUnitAvailable(ADUnitEnum.ADUnit_Sent)) {
                    ADWindow.start(AppContext.getInstance());
                }
                // Marks the message with status 2, against 3 in onFailure. The old row is deleted
                // by tid before the updated message is written.
                message.status = 2;
                MessageDao.removeMessageByTid(message.tid);
                MessageDao.insertOrUpdateMessage(message);

                Bundle bundle = new Bundle();
                bundle.putString("id", message.msgId);
                // Lists are notified with the new thread id, which may be null. The bundle
                // carrying the message id goes only with the ACTION_SEND broadcast.
                MessageList.notifyMessageListChanged(1048578, newThreadId);
                AppContext.getBroadcast().sendBroadcast("ACTION_NEW_EMAIL", 1048585);
                AppContext.getBroadcast().sendBroadcast("ACTION_SEND", 1048580, bundle);

                // Refetching the account's contacts is posted to workHandler instead of running
                // inside this callback.
                AppContext.getInstance().workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ContactCenter.getInstance().fetchAccountContacts(account);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String error_msg, HttpResponse result, RequestParams params) {
                ToastUtils.showShortToast(AppContext.getInstance(), "send failure");
                // Stores the signature text chosen in sendEmail under the message id, both read
                // back from paramBundle.
                String messageId = params.paramBundle.getString("message_id");
                String content = params.paramBundle.getString("content");
                AppContext.getInstance().accountSetting.setSignature(messageId, content);

                AnalyticsManager.getInstance().postEvent("sent.fail", error_msg);

                // The failed message is kept with status 3 under its current thread id. It is not
                // removed by tid as on success.
                message.status = 3;
                MessageDao.insertOrUpdateMessage(message);

                Bundle bundle = new Bundle();
                bundle.putString("id", message.msgId);
                MessageList.notifyMessageListChanged(1048578, message.threadId);
                AppContext.getBroadcast().sendBroadcast("ACTION_SEND", 1048581, bundle);
            }
        });
    }

    /**
     * Only the body's JSON object reaches parseConfigData, not a wrapped meta object. Failures are
     * ignored.
     */
    public void getEmailConfig(final CMAccount account) {
        RequestParams params = new RequestParams();
        params.setHttpMethod(RequestParams.HttpMethod.POST);
        params.setUrl(UrlContainer.GET_EMAIL_CONFIG);

        ServiceApi.getInstance().doHttpRequest(params, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                MetaParser.withAccount(account).parseConfigData(result.getResultJSONObject());
            }

            @Override
            public void onFailure(int statusCode, String error_msg, HttpResponse result, RequestParams params) {
            }
        });
    }

}
