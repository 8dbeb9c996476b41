/*
 * Holds one mail thread for list display; fastjson fills it from API JSON and the threads table
 * stores it, keyed by account, folder tag and thread id. JSON setters scale second timestamps to
 * milliseconds and turn the flag and read booleans into int columns. Id-string setters rebuild
 * contact, category and attachment lists from stored values. setLastMessage and update pull fields
 * from a message or from a newer thread, and both end by recomputing contactsForAvatar, which
 * holds up to four participants other than the account owner and is saved as avatarIds.
 */
package com.belrador.letterchat.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.common.lib.database.annotation.Column;
import com.common.lib.database.annotation.Table;
import com.crashlytics.android.Crashlytics;
import com.belrador.letterchat.api.ApiUtil;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.data.store.IDHelper;
import com.belrador.letterchat.model.EmailFolderModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = "threads")
public class CMThread implements Serializable, Comparable<CMThread>,Cloneable {


    @Column(isId = true, name = "acc_folder_thread_id")
    private String folder_thread_id;

    @Column(name = "accid")
    public String accountID;

    @Column(name = "folder_name")
    public String folderName;

    @Column(name = "folder_tag")
    public String folderTag;

    @Column(name = "id")
    @JSONField(name = "thread_id")
    public String id;

    @JSONField(name = "subject")
    @Column(name = "subject")
    public String subject;

    @JSONField(name = "is_aggregated")
    @Column(name = "is_aggregated")
    public boolean is_aggregated;

    @JSONField(name = "is_sub_group")
    @Column(name = "is_sub_group")
    public boolean is_sub_group;

    @JSONField(name = "is_important")
    @Column(name = "is_important")
    public boolean is_important;

    @Column(name = "hide_snippet")
    public boolean hide_snippet;


    @Column(name = "updatets")
    public long updatets;

    @Column(name = "snooze_ts")
    public long snooze_ts;

    @Column(name = "sendts")
    public long sendts;

    @Column(name = "fromid")
    public String fromId;

    @Column(name = "toids")
    public String toIds;

    @Column(name = "ccids")
    public String ccIds;

    @Column(name = "bccids")
    public String bccIds;

    public CMContact from;

    public List<CMContact> to;

    public List<CMContact> cc;

    public List<CMContact> bcc;

    /**
     * Set from JSON by setUnReadCount as 0 for read and 1 for unread; update copies it from
     * another thread.
     */
    @Column(name = "unreadcount")
    public int unReadCount;

    /**
     * 1 when flagged and 0 otherwise, as set by setFlagged.
     */
    @Column(name = "flagged")
    public int flagged;

    @Column(name = "attIds")
    private String attIds;

    @JSONField(name = "attachments")
    public List<CMAttachment> attachments;

    @Column(name = "messageCount")
    @JSONField(name = "message_num")
    public int messageCount;

    @Column(name = "lastMessageId")
    @JSONField(name = "message_id")
    public String lastMessageId;

    @JSONField(name = "snippet")
    @Column(name = "snippet")
    public String snippet;

    @Column(name = "cateids")
    private String cateIds;

    @JSONField(name = "should_skip_chat")
    @Column(name = "skipchat")
    public boolean should_skip_chat;
    @JSONField(name = "category_list")
    public List<String> categories = new ArrayList<>();

    @Column(name = "avatarids")
    public String avatarIds;

    /**
     * Up to four participants chosen by updateContactsForAvatar and stored as avatarIds.
     */
    public List<CMContact> contactsForAvatar;

    @JSONField(name = "updatets")
    public void setUpdatets(String updatets) {
        this.updatets = Long.parseLong(updatets) * 1000;
    }

    @JSONField(name = "send_ts")
    public void setSendts(String sendts) {
        this.sendts = Long.parseLong(sendts) * 1000;
    }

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


    @JSONField(name = "flagged")
    public void setFlagged(boolean flagged) {
        this.flagged = flagged ? 1 : 0;
    }


    /**
     * The JSON gives only a read flag, so from this setter the count is only ever 0 (read) or 1
     * (unread).
     */
    @JSONField(name = "read_status")
    public void setUnReadCount(boolean read_status) {
        this.unReadCount =  read_status ? 0 : 1;
    }


    /**
     * Scales seconds to milliseconds, e.g. 1600000000 becomes 1600000000000.
     */
    @JSONField(name = "snooze_ts")
    public void setSnooze_ts(long snooze_ts) {
        this.snooze_ts = snooze_ts*1000;
    }

    /**
     * accountID must already resolve to an account, because getAccount is called before the
     * lookup. When the tag matches a virtual folder, that folder's name is copied into folderName.
     * Otherwise folderName keeps its old value and the account's folder info is logged to
     * Crashlytics.
     */
    public void setFolder(String folder) {
        this.folderTag = folder;
        CMAccount account = getAccount();
        EmailFolderModel virtualFolderModel = account.getVirtualFolderByTag(folder);
        if(virtualFolderModel != null)
            folderName = virtualFolderModel.folder;
        else
            Crashlytics.log("thread accountId:"+accountID+"CMAccount id :"+account.mailbox+" folder : " +folder+" Account folders: "+account.getFolderInfo());
    }



    public CMAccount getAccount() {
        return AccountCenter.getInstance().getAccountByMailbox(accountID);
    }

    /**
     * Copies the sender, recipients, their id strings, attachments, timestamps and snippet from
     * the given message. The subject is taken only when the thread has at most one message and no
     * subject yet, so with messageCount 3 and an empty subject the subject stays empty.
     */
    public void setLastMessage(CMMessage message) {
        attachments = message.attachments;
        bcc = message.bcc;
        bccIds = message.bccIds;

        cc = message.cc;
        ccIds = message.ccIds;

        to = message.to;
        toIds = message.toIds;

        from = message.from;
        fromId = message.fromId;

        sendts = message.sendts;
        updatets = message.updatets;
        snippet = message.snippet;
        if (messageCount <= 1 && TextUtils.isEmpty(subject))
            subject = message.subject;
        lastMessageId = message.msgId;
        updateContactsForAvatar();
    }

    /**
     * Rebuilds the key on each call, e.g. account "acc", tag "INBOX" and id "t1" give
     * "acc_INBOX_t1", so accountID, folderTag and id must be set before saving.
     */
    public String getFolder_thread_id() {
        folder_thread_id = accountID + "_" + folderTag + "_" + id;
        return folder_thread_id;
    }

    public void setFolder_thread_id(String folder_thread_id) {
        this.folder_thread_id = folder_thread_id;
    }

    /**
     * Each id setter below keeps the raw string and replaces the matching list parsed from it by
     * IDHelper; getCateIds and getAttIds go the other way and rebuild the string from the list.
     */
    public void setFromId(String fromId) {
        this.fromId = fromId;
        from = IDHelper.id2Contact(fromId);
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


    public void setAvatarIds(String avatarIds) {
        this.avatarIds = avatarIds;
        contactsForAvatar = IDHelper.ids2Contacts(avatarIds);
    }

    public String getCateIds() {
        cateIds = IDHelper.categories2String(categories);
        return cateIds;
    }

    public void setCateIds(String cateIds) {
        this.cateIds = cateIds;
        categories = IDHelper.str2Categories(cateIds);
    }

    public String getAttIds() {
        attIds = IDHelper.attachmentIds(attachments);
        return attIds;
    }

    public void setAttIds(String attIds) {
        this.attIds = attIds;
        attachments = IDHelper.ids2Attachments(this.attIds);
    }

    /**
     * Counts to, cc and bcc entries but not the sender, and more than one recipient in total makes
     * a group. For example, one to plus one cc gives 2 and true, while a single to gives false.
     */
    public boolean isGroupTopic() {
        int count = 0;
        if (to != null) count += to.size();
        if (cc != null) count += cc.size();
        if (bcc != null) count += bcc.size();
        return count > 1;
    }

    /**
     * Returns a new list with the sender first, then to, cc and bcc in order; a person listed in
     * several fields appears more than once.
     */
    public List<CMContact> getContacts() {
        List<CMContact> contacts = new ArrayList<>();
        if (from != null) contacts.add(from);
        if (to != null) contacts.addAll(to);
        if (cc != null) contacts.addAll(cc);
        if (bcc != null) contacts.addAll(bcc);
        return contacts;
    }


    /**
     * Returns false only when t is this same instance, since equals is not overridden. Otherwise
     * it copies the listed fields by reference while keeping accountID, id, folderTag, folderName
     * and updatets, recomputes the avatars and returns true.
     */
    public boolean update(CMThread t) {
        if (!this.equals(t)) {
            this.snippet = t.snippet;
            this.subject = t.subject;
            this.categories = t.categories;
            this.attachments = t.attachments;
            this.snooze_ts = t.snooze_ts;
            this.sendts = t.sendts;

            this.cc = t.cc;
            this.ccIds = t.ccIds;

            this.to = t.to;
            this.toIds = t.toIds;

            this.bcc = t.bcc;
            this.bccIds = t.bccIds;

            this.from = t.from;
            this.fromId = t.fromId;

            this.is_important = t.is_important;
            this.messageCount = t.messageCount;

            this.lastMessageId = t.lastMessageId;
            this.attIds = t.attIds;
            this.categories = t.categories;

            this.cateIds = t.cateIds;


            this.flagged = t.flagged;
            this.unReadCount = t.unReadCount;

            this.should_skip_chat = t.should_skip_chat;

            updateContactsForAvatar();

            return true;
        } else
            return false;
    }

    /**
     * Same lookup rule as in CMMessage: by id for compound or known contacts, by email for
     * strangers, and the original contact when nothing is found.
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
     * Swaps the sender and each non-null recipient for its current ContactCenter entry, writing
     * into the existing lists.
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

    /**
     * Keeps current avatar contacts that are still in the thread, in their order, then fills up to
     * four slots: first with contacts that have a thumbnail, then with any others, and saves their
     * ids. For example, avatars [A], sender B without a picture, and to [A, C with a picture, D
     * and E without] give [A, C, B, D].
     */
    public void updateContactsForAvatar() {
        List<CMContact> contacts = getContacts();
        if (contactsForAvatar == null) contactsForAvatar = new ArrayList<>();
        contactsForAvatar.retainAll(contacts);

        // contacts with a picture first, then fill the rest
        addContactsToAvatar(contacts, true);
        addContactsToAvatar(contacts, false);

        avatarIds = IDHelper.contactIds(contactsForAvatar);
    }

    /**
     * Stops once four contacts are chosen. It skips the account owner by case-insensitive email
     * match and, when mustHasPic is set, any contact without picThumbnail. contains relies on
     * CMContact equality to avoid duplicates.
     */
    private void addContactsToAvatar(List<CMContact> contacts, boolean mustHasPic) {
        for (CMContact c : contacts) {
            if (contactsForAvatar.size() >= 4) break;

            if (!accountID.toLowerCase().equals(c.email.toLowerCase()) && (!mustHasPic || !TextUtils.isEmpty(c.picThumbnail))) {
                if (!contactsForAvatar.contains(c))
                    contactsForAvatar.add(c);
            }
        }
    }

    /**
     * Newest sendts first, with ties broken by id ascending.
     */
    @Override
    public int compareTo(@NonNull CMThread o) {
        long ret = o.sendts - sendts;
        return ret == 0 ? id.compareTo(o.id) : ret > 0 ? 1 : -1;
    }


    /**
     * Shallow copy via Object.clone, so lists are shared with the original; null if cloning fails.
     */
    @Override
    public CMThread clone() {

        CMThread o = null;
        try{
            o = (CMThread)super.clone();
        }catch(CloneNotSupportedException e){
            e.printStackTrace();
        }
        return o;
    }

}
