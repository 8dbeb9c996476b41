/*
 * Holds one mail message in two forms. fastjson fills it from API JSON through annotated fields
 * and setters, which turn second timestamps into milliseconds and address objects into CMContact
 * values. The messages table stores it through column fields: getters such as getAttachmentIds
 * rebuild their column text from the live lists on each call, and setters such as setToIds rebuild
 * the lists from stored ids. updateMessage merges in a newer copy, and updateContacts swaps
 * contacts for current ContactCenter entries.
 */
package com.belrador.letterchat.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.common.lib.database.annotation.Column;
import com.common.lib.database.annotation.Table;
import com.belrador.letterchat.api.ApiUtil;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.data.store.AttachmentDao;
import com.belrador.letterchat.data.store.IDHelper;
import com.belrador.letterchat.utils.LogUtils;

import java.io.Serializable;
import java.util.List;

@Table(name = "messages")
public class CMMessage implements Comparable<CMMessage>, Serializable,Cloneable {

    /**
     * Key names for entries in messageParts; the attachment key matches the attId wrapping
     * described on messageParts.
     */
    public static final String PARTS_TYPE_ATTACHMENT = "attId";
    public static final String PARTS_TYPE_TEXT = "text";
    public static final String PARTS_TYPE_ANCHOR = "anchor";
    public static final String PARTS_TYPE_LINK = "link";

    /**
     * Message state codes, one constant for each value from 1 to 7.
     */
    public static final int MESSAGE_STATE_SENDING = 1;
    public static final int MESSAGE_STATE_SENDED = 2;
    public static final int MESSAGE_STATE_SENDFAILED = 3;
    public static final int MESSAGE_STATE_LOARDING = 4;
    public static final int MESSAGE_STATE_UNREAD = 5;
    public static final int MESSAGE_STATE_LOARDING_FAILED = 6;
    public static final int MESSAGE_STATE_LOADED = 7;

    //id = accid_folder_threadId_messageId
    @Column(isId = true, name = "acc_folder_msg_id")
    private String folder_msg_id;

    @Column(name = "org_threadId")
    public String originalThreadId;

    @Column(name = "accid")
    public String accountId;//邮箱名称

    @Column(name = "threadId")
    @JSONField(name = "thread_id")
    public String threadId;

    @Column(name = "msgId")
    @JSONField(name = "message_id")
    public String msgId;

    @Column(name = "tid")
    @JSONField(name = "tid")
    public String tid;

    @Column(name = "folder")
    public String folder = "";

    @Column(name = "fromId")
    public String fromId;

    public CMContact from;

    public List<CMContact> to;

    public List<CMContact> cc;

    public List<CMContact> bcc;

    @Column(name = "toIds")
    public String toIds;

    @Column(name = "ccIds")
    public String ccIds;

    @Column(name = "bccIds")
    public String bccIds;

    @Column(name = "subject")
    @JSONField(name = "subject")
    public String subject;

    public String date;

    @Column(name = "snoozed")
    @JSONField(name = "has_snoozed_message")
    public boolean has_snoozed_message;

    /**
     * Milliseconds since the epoch once set through setSendts, which scales the API's seconds
     * value.
     */
    @Column(name = "sendTs")
    public long sendts;

    @Column(name = "updateTs")
    public long updatets;

    @Column(name = "readst")
    @JSONField(name = "read_status")
    public boolean read_status;


    @Column(name = "snippet")
    @JSONField(name = "snippet")
    public String snippet;


    @Column(name = "status")
    public int status;

    /*原始邮件消息*/
    @Column(name = "org_message")
    @JSONField(name = "original_text_message")
    public String original_text_message;

    /***message json，里面把附件封装成了attId：attachid的格式**/
    @JSONField(name = "message")
    public JSONArray messageParts;

    @Column(name = "is_chopped")
    @JSONField(name = "is_chopped")
    public boolean is_chopped;

    @Column(name = "hide_snippet")
    public boolean hide_snippet;

    @Column(name = "flaged")
    @JSONField(name = "flagged")
    public boolean starred;

    @Column(name = "is_important")
    @JSONField(name = "is_important")
    public boolean is_important;

    @Column(name = "body")
    private String messageBody;

    @JSONField(name = "attachments")
    public List<CMAttachment> attachments;

    @Column(name = "attachmentIds")
    public String attachmentIds;

    @JSONField(name = "labels")
    public List<String> labels;

    @Column(name = "cateIds")
    private String cateIds;

    public List<String> categories;

    //单纯用来保存link文件到数据库中
    @Column(name = "links")
    private String linksRaw;

    /**
     * Link summaries kept in memory; they reach the database only as JSON text through getLinksRaw
     * and setLinksRaw.
     */
    public List<CMLinkSummary> links;

    /**
     * Serializes the current links into linksRaw on each call, so the stored text follows the list
     * rather than the last value passed to setLinksRaw.
     */
    public String getLinksRaw() {
        linksRaw = JSONArray.toJSONString(links);
        return linksRaw;
    }

    /**
     * Keeps the raw text and parses it into links; on a parse error the trace is printed and links
     * keeps its previous value.
     */
    public void setLinksRaw(String linksRaw) {
        this.linksRaw = linksRaw;
        try {
            links = JSONArray.parseArray(linksRaw, CMLinkSummary.class);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Column(name = "remindIds")
    private String remindIds;

    //退订Email相关
    @Column(name = "subscribe")
    public boolean isSubscribe;

    @Column(name = "unsubscribe_email")
    @JSONField(name = "unsubscribe_email")
    public String unsubscribe_email;

    @Column(name = "unsubscribe_url")
    @JSONField(name = "unsubscribe_url")
    public String unsubscribe_url;

    /**
     * The API sends seconds as a string, and multiplying by 1000 gives milliseconds, e.g.
     * "1500000000" becomes 1500000000000; a non-numeric or null string throws
     * NumberFormatException.
     */
    @JSONField(name = "send_ts")
    public void setSendts(String sendts) {
        this.sendts = Long.parseLong(sendts) * 1000;
    }

    @JSONField(name = "update_ts")
    public void setUpdatets(String updatets) {
        this.updatets = Long.parseLong(updatets) * 1000;
    }

    /**
     * A sender object with no email leaves from unchanged instead of building an empty contact.
     */
    @JSONField(name = "from_address")
    public void setFrom(JSONObject from) {
        if (from != null && !TextUtils.isEmpty(from.getString("email")))
            this.from = ApiUtil.rawContact2Contact(from);
    }

    @JSONField(name = "to_address")
    public void setTo(JSONArray to) {
        this.to = ApiUtil.jsonArrayToContactList(to);
    }

    @JSONField(name = "cc_address")
    public void setCc(JSONArray cc) {
        this.cc = ApiUtil.jsonArrayToContactList(cc);
    }

    @JSONField(name = "bcc_address")
    public void setBcc(JSONArray bcc) {
        this.bcc = ApiUtil.jsonArrayToContactList(bcc);
    }

    /**
     * After storing the list, fills in local file paths when tid is set. Each attachment takes the
     * path of a locally stored attachment that has the same temp id and the same name, and the
     * last matching name wins. If there are no local attachments, the list is kept as given.
     */
    public void setAttachments(List<CMAttachment> attachments) {
        this.attachments = attachments;
        if (!TextUtils.isEmpty(tid)) {
            List<CMAttachment> attsLocal = AttachmentDao.getAttachmentsByTempId(tid);
            if(null != attsLocal) {
                for (CMAttachment att : this.attachments) {
                    LogUtils.e("att:" + att.name + " type:" + att.contentType);
                    for (CMAttachment attLocal : attsLocal) {
                        if (att.name.equals(attLocal.name)) {
                            att.path = attLocal.path;
                        }
                    }
                }
            }
        }
    }

    /**
     * Normalizes entries in place on the given list: a non-empty value without a colon gets the
     * CATEGORY: prefix, e.g. "promo" becomes "CATEGORY:promo", while "CATEGORY:promo" or an empty
     * entry is left as it is.
     */
    @JSONField(name = "categories")
    public void setCategories(List<String> categories) {
        this.categories = categories;
        if (this.categories != null) {
            for (int i = 0; i < this.categories.size(); i++) {
                String category = this.categories.get(i);
                if (!TextUtils.isEmpty(category) && !category.contains(":")) {
                    this.categories.set(i, "CATEGORY:" + categories.get(i));
                }
            }
        }
    }



    public CMAccount getAccount() {
        return AccountCenter.getInstance().getAccountByMailbox(accountId);
    }

    /**
     * Rebuilds the primary key from its four parts on each call. For example, account "acc",
     * folder "INBOX", thread "t1" and message "m1" give "acc_INBOX_t1_m1", so all four should be
     * set before the row is stored.
     */
    public String getFolder_msg_id() {
        folder_msg_id = accountId + "_" + folder + "_" + threadId + "_" + msgId;
        return folder_msg_id;
    }


    /**
     * Serializes messageParts back into the body column text, or returns an empty string when
     * there are no parts.
     */
    public String getMessageBody() {
        if(messageParts != null){
            messageBody = messageParts.toJSONString();
        }else{
            messageBody = "";
        }
        return messageBody;
    }

    /**
     * An empty or null body leaves messageParts untouched rather than clearing it.
     */
    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
        if (!TextUtils.isEmpty(this.messageBody))
            messageParts = JSONArray.parseArray(messageBody);
    }

    /**
     * This and the other id-column accessors below mirror an object list: getters rebuild the
     * string from the list, and setters keep the string and replace the list parsed from it.
     */
    public String getAttachmentIds() {
        attachmentIds = IDHelper.attachmentIds(attachments);
        return attachmentIds;
    }

    public void setAttachmentIds(String attachmentIds) {
        this.attachmentIds = attachmentIds;
        attachments = IDHelper.ids2Attachments(attachmentIds);
    }

    public String getCateIds() {
        cateIds = IDHelper.categories2String(categories);
        return cateIds;
    }

    public void setCateIds(String cateIds) {
        this.cateIds = cateIds;
        categories = IDHelper.str2Categories(cateIds);
    }

    public void setToIds(String toIds) {
        this.toIds = toIds;
        to = IDHelper.ids2Contacts(toIds);
    }

    public void setCcIds(String ccIds) {
        this.ccIds = ccIds;
        cc = IDHelper.ids2Contacts(ccIds);
    }

    public void setBccIds(String bccIds) {
        this.bccIds = bccIds;
        bcc = IDHelper.ids2Contacts(bccIds);
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
        from = IDHelper.id2Contact(fromId);
    }


    /**
     * equals is not overridden here, so the copy is skipped only when msg is this same instance.
     * Fields are copied by reference, so both messages then share the same lists. accountId, tid,
     * status and the id strings such as fromId and toIds are not copied.
     */
    public void updateMessage(CMMessage msg) {
        if (!this.equals(msg)) {
            this.folder = msg.folder;
            this.read_status = msg.read_status;
            this.starred = msg.starred;

            this.attachments = msg.attachments;
            this.categories = msg.categories;

            this.bcc = msg.bcc;
            this.cc = msg.cc;

            this.from = msg.from;

            this.messageParts = msg.messageParts;
            this.snippet = msg.snippet;
            this.subject = msg.subject;
            this.sendts = msg.sendts;

            this.to = msg.to;

            this.threadId = msg.threadId;
            this.msgId = msg.msgId;
            this.updatets = msg.updatets;
            this.original_text_message = msg.original_text_message;
        }
    }


    /**
     * Linear scan that returns the first attachment whose id equals id, or null when none matches
     * or the list is null or empty.
     */
    public CMAttachment getAttachmentById(String id){
        if(attachments != null && attachments.size() > 0){
            for(CMAttachment att : attachments){
                if(att.id.equals(id)) return att;
            }
        }
        return null;
    }


    /**
     * Orders newest first by sendts and breaks ties by msgId ascending. For example, this at 1000
     * ms and o at 2000 ms give ret 1000, so this sorts after o.
     */
    @Override
    public int compareTo(@NonNull CMMessage o) {
        long ret = o.sendts - sendts;
        return ret == 0 ? msgId.compareTo(o.msgId) : ret > 0 ? 1 : -1;
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares lists such as to, attachments and
     * messageParts; if cloning fails, null is returned.
     */
    @Override
    public CMMessage clone() {

        CMMessage o = null;
        try{
            o = (CMMessage)super.clone();
        }catch(CloneNotSupportedException e){
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Looks up a fresher CMContact: compound or known contacts by id, strangers by email. The
     * original is returned when the lookup finds nothing or the contact is neither kind.
     */
    private CMContact updateContact(CMContact c) {
        if (c.isCompound() || c.isContact()) {
            CMContact newContact = ContactCenter.getInstance().getContactById(c.id);
            if (newContact != null) return newContact;
        } else if (c.isStranger()) {
            CMContact newContact = ContactCenter.getInstance().getContactByEmail(c.email);
            if (newContact != null) return newContact;
        }
        return c;
    }


    /**
     * Replaces the sender and each non-null recipient with its ContactCenter entry, writing into
     * the existing lists in place.
     */
    public void updateContacts() {
        if (from != null) from = updateContact(from);

        if (to != null) {
            for (int i = 0; i < to.size(); i++) {
                CMContact c = to.get(i);
                if (c != null) to.set(i, updateContact(c));
            }
        }

        if (cc != null) {
            for (int i = 0; i < cc.size(); i++) {
                CMContact c = cc.get(i);
                if (c != null) cc.set(i, updateContact(c));
            }
        }

        if (bcc != null) {
            for (int i = 0; i < bcc.size(); i++) {
                CMContact c = bcc.get(i);
                if (c != null) bcc.set(i, updateContact(c));
            }
        }
    }
}
