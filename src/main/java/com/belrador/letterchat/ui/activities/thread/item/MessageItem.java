/*
 * Wraps one message as a thread-list row, deriving everything from the message the constructor
 * receives. The constructor fixes whether the message was sent by the user's own account, and that
 * flag steers getFromContact toward the first recipient instead of the sender. getSnippet,
 * getFromContact and getParticipants each build their value on first call and keep it in a field,
 * so later changes to the message are not reflected.
 */
package com.belrador.letterchat.ui.activities.thread.item;

import android.text.TextUtils;

import com.belrador.letterchat.R;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.data.CMAttachment;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.ui.utils.AttachmentUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MessageItem extends AbsMessageItem<CMMessage> {

    /**
     * Set once in the constructor from getIsSelf, so it follows the message's sender and account
     * at construction time.
     */
    private boolean isSelf;

    public MessageItem(CMMessage item) {
        super(item);
        this.isImportant = item.is_important;
        // Must run after super(item) because getIsSelf reads the message fields.
        this.isSelf = getIsSelf(item);
    }

    @Override
    protected boolean getIsSelf(CMMessage item) {
        // The match against accountId ignores case, and accountId must be non-null.
        // A message with no sender never counts as self.
        return item.from != null && item.accountId.equalsIgnoreCase(item.from.email);
    }

    @Override
    public boolean isPined() {
        return false;
    }

    @Override
    public boolean isMute() {
        return false;
    }

    @Override
    public int getUnreadCount() {
        // A single message counts as 0 unread once read and 1 otherwise.
        return item.read_status ? 0 : 1;
    }

    @Override
    public boolean isFlagged() {
        return item.starred;
    }

    @Override
    public boolean isSnoozed() {
        return item.has_snoozed_message;
    }

    @Override
    public String getSnippet() {
        // Built only once and then returned from the field on later calls.
        if(snippet == null){
            StringBuilder sb = new StringBuilder();
            // Adds a "name:" prefix only when the message has more than one recipient in total
            // (see isGroupTopic).
            if (isGroupTopic() && item.from != null) {
                sb.append(item.from.name).append(":");
            }
            if(item.attachments != null){
                // A set collapses repeated attachment types, so three attachments of the same type
                // give one bracketed tag, and the order of the tags is not fixed.
                Set<String> types = new HashSet<>();
                for(CMAttachment attachment : item.attachments){
                    types.add(AttachmentUtil.attachmentType(AppContext.getInstance(), attachment));
                }
                for(String type : types){
                    sb.append("[").append(type).append("]");
                }
            }
            if(!TextUtils.isEmpty(item.snippet)){
                sb.append(item.snippet);
            }
            snippet = sb.toString();
            // With no prefix, no attachments and no text, the row shows the bracketed "no content"
            // string instead of an empty line.
            if(TextUtils.isEmpty(snippet)){
                snippet = "[" + AppContext.getInstance().getString(R.string.snippet_no_content) + "]";
            }
        }
        return snippet;
    }

    @Override
    public String getSubject() {
        return TextUtils.isEmpty(item.subject) ? AppContext.getInstance().getString(R.string.message_No_subject) : item.subject;
    }

    @Override
    public CMContact getFromContact() {
        // For a message the user sent, the row shows the first contact from to, then cc, then bcc,
        // and falls back to the sender. Without a sender nothing is cached, so the result is null
        // and the check repeats on each call.
        if (fromContact == null && item.from != null) {
            if (isSelf) {
                if (item.to != null && item.to.size() > 0) {
                    fromContact = item.to.get(0);
                } else if (item.cc != null && item.cc.size() > 0) {
                    fromContact = item.cc.get(0);
                } else if (item.bcc != null && !item.bcc.isEmpty()) {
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
    public List<CMContact> getParticipants() {
        if (participants == null) {
            participants = new ArrayList<>();
            // Gathers sender, to, cc and bcc in that order before filtering, so the sender wins
            // when an address appears twice.
            if (item.from != null) {
                participants.add(item.from);
            }
            if (item.to != null) {
                for (CMContact c : item.to) {
                    participants.add(c);
                }
            }
            if (item.cc != null) {
                for (CMContact c : item.cc){
                    participants.add(c);
                }
            }
            if (item.bcc != null) {
                for (CMContact c : item.bcc){
                    participants.add(c);
                }
            }
            // Drops exact-duplicate emails and the account's own address, compared ignoring case.
            // For example, with account b@x, from a@x and to [B@x, a@x], the result is [a@x]. Each
            // contact's email must be non-null.
            Set<String> set = new HashSet<>();
            Iterator<CMContact> it = participants.iterator();
            while (it.hasNext()){
                CMContact c = it.next();
                if (set.contains(c.email)) {
                    it.remove();
                } else if (item.accountId.toLowerCase().equals(c.email.toLowerCase())) {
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
        // Reuses the cached participant list, so avatars show the same contacts as the name line.
        return getParticipants();
    }

    @Override
    public long getSendTime() {
        return item.sendts;
    }

    private boolean isGroupTopic() {
        // Sums recipients across to, cc and bcc. For example, one "to" plus one "cc" gives 2,
        // which counts as a group.
        int count = 0;
        if(this.item.to != null){
            count += this.item.to.size();
        }
        if(this.item.cc != null){
            count += this.item.cc.size();
        }
        if(this.item.bcc != null){
            count += this.item.bcc.size();
        }
        return count > 1;
    }
}
