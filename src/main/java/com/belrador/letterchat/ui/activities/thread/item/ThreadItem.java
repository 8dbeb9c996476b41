/*
 * Wraps a conversation thread as a list row. The constructor copies state that is costly or
 * external: swipe action masks for the account and folder, pin and mute settings looked up by
 * thread id, and the status of the thread's last stored message. The other methods compute display
 * values, mostly on first use, and keep them in inherited fields. getSnippet and getNamePrefix
 * together decide whose name prefixes the preview line.
 */
package com.belrador.letterchat.ui.activities.thread.item;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belrador.letterchat.R;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AggregatedFolders;
import com.belrador.letterchat.data.CMAttachment;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.data.store.MessageDao;
import com.belrador.letterchat.model.EmailFolderModel;
import com.belrador.letterchat.ui.activities.thread.actions.ActionHelper;
import com.belrador.letterchat.ui.utils.AttachmentUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ThreadItem extends AbsMessageItem<CMThread> {

    public ThreadItem(CMThread t){
        super(t);
        // 0 = left swipe direction, 1 = right swipe direction
        this.leftActionMask = ActionHelper.getActionMaskByFolderTag(t.getAccount(), t.folderTag, 0);
        // Pin and mute come from app-wide thread settings keyed by thread id, not from the thread
        // object.
        this.rightActionMask = ActionHelper.getActionMaskByFolderTag(t.getAccount(), t.folderTag, 1);
        this.isPined = AppContext.getInstance().threadSetting.isThreadPinedOnTop(t.id);
        this.isMute = AppContext.getInstance().threadSetting.isThreadMuted(t.id);
        this.unReadCount = t.unReadCount;
        // The thread stores a numeric flag; any positive value counts as flagged.
        this.flagged = t.flagged > 0;
        this.isImportant = t.is_important;
        this.isSubGroup = t.is_sub_group;
        // Only a thread with a last message id triggers a database lookup; otherwise status keeps
        // its inherited default.
        if(!TextUtils.isEmpty(t.lastMessageId)){
            CMMessage message = MessageDao.getMessageByMessageId(t.accountID, t.folderTag, t.lastMessageId);
            if(message != null){
                this.status = message.status;
            }
        }

    }

    @Override
    public List<CMContact> getParticipants() {
        if (participants == null) {
            participants = new ArrayList<>();
            // Same filter as in MessageItem: exact-duplicate emails and the account's own address,
            // compared ignoring case, are removed, and each email must be non-null.
            participants.addAll(item.getContacts());
            Set<String> set = new HashSet<>();
            Iterator<CMContact> it = participants.iterator();
            while (it.hasNext()){
                CMContact c = it.next();
                if (set.contains(c.email)) {
                    it.remove();
                } else if (item.accountID.toLowerCase().equals(c.email.toLowerCase())) {
                    it.remove();
                } else {
                    set.add(c.email);
                }
            }
        }
        return participants;
    }

    @Override
    public List<CMContact> getParticipantsForAvatar() {
        // The avatar list is computed once and cached on the thread object, so every item wrapping
        // that thread shares it.
        if (item.contactsForAvatar == null) {
            item.updateContactsForAvatar();
        }
        return item.contactsForAvatar;
    }

    @Override
    public boolean isSnoozed() {
        return item.snooze_ts > 0;
    }

    @Override
    public String getSnippet() {
        if (snippet == null) {
            StringBuilder sb = new StringBuilder();
            if (item.isGroupTopic() && item.from != null) {
                sb.append(getNamePrefix(item.from)).append(":");
            }
            if (item.attachments != null) {
                // Iterates over a copy of the attachment list rather than the thread's own list.
                List<CMAttachment> attachments = new ArrayList<CMAttachment>(item.attachments);
                Set<String> types = new HashSet<String>();
                for (CMAttachment attachment : attachments) {
                    types.add(AttachmentUtil.attachmentType(AppContext.getInstance(), attachment));
                }
                for (String type : types) {
                    sb.append("[").append(type).append("]");
                }
            }
            if(!TextUtils.isEmpty(item.snippet)){
                sb.append(item.snippet);
            }
            snippet = sb.toString();
            if(TextUtils.isEmpty(snippet)) {
                snippet = "[" + AppContext.getInstance().getString(R.string.snippet_no_content) + "]";
            }
        }
        // Runs on every call, after the cached value is fixed. A snippet that is only bracketed
        // tags and has no text gets a name prefix. For example, a non-group thread from Ann with
        // one attachment becomes "Ann:[type]". Once prefixed, the value no longer starts with "[",
        // so it is not prefixed again.
        if (snippet.startsWith("[") && snippet.endsWith("]")) {
            if (TextUtils.isEmpty(item.snippet)) {
                if (item.from != null) {
                    snippet = getNamePrefix(item.from) + ":" + snippet;
                }
            }
        }
        return snippet;
    }

    private String getNamePrefix(@NonNull CMContact contact) {
        String prefix;
        // Uses this item's isSelf, not the contact's, so the "you" string replaces any name when
        // the thread's latest sender is the user.
        if (isSelf) {
            prefix = AppContext.getInstance().getString(R.string.you);
        } else {
            // Falls back to the full name when the contact has no first name.
            if (TextUtils.isEmpty(contact.firstName)) {
                prefix = contact.name;
            } else {
                prefix = contact.firstName;
            }
        }
        return prefix;
    }

    @Override
    protected boolean getIsSelf(CMThread t) {
        // Matches ignoring case, like the participant filter. from.email must
        // be non-null.
        return t.from != null && t.from.email.equalsIgnoreCase(t.accountID);
    }

    @Override
    public String getSubject() {
        return TextUtils.isEmpty(item.subject) ? AppContext.getInstance().getString(R.string.message_No_subject) : item.subject;
    }

    @Override
    public CMContact getFromContact() {
        // Same order as in MessageItem: for self-sent threads, the first of to, cc or bcc,
        // otherwise the sender. Without a sender, nothing is cached.
        if (fromContact == null && item.from != null) {
            if (isSelf) {
                if (item.to != null && !item.to.isEmpty()) {
                    fromContact = item.to.get(0);
                } else if (item.cc != null && !item.cc.isEmpty()) {
                    fromContact = item.cc.get(0);
                }else if (item.bcc != null && !item.bcc.isEmpty()){
                    fromContact = item.bcc.get(0);
                } else {
                    fromContact = item.from;
                }
            } else {
                fromContact = item.from;
            }
        }
        return fromContact;
    }

    @Override
    public String getNames(String me) {
        String names;
        // A sub-group row shows the name of the aggregated folder whose id matches the thread id.
        // If the lookup fails, names stays null and is retried on the next call.
        if(this.isSubGroup){
            if(this.names == null) {
                EmailFolderModel subGroupModel = AggregatedFolders.getInstance().getAggregatedFolderById(item.id);
                if(subGroupModel != null){
                    this.names = subGroupModel.folder;
                }
            }
            names = this.names;
        }else{
            names = super.getNames(me);
        }
        return names;
    }

    @Override
    public long getSendTime() {
        return item.sendts;
    }
}
