/*
 * Builds outgoing message objects from raw fields, from an existing message for reply-all, or from
 * an existing thread, and also builds attachment and detail records for them. The reply-all and
 * thread builders copy the recipient lists, add the original sender to the "to" list, and strip
 * null entries and the sending account through filterAccount. They then pass the result to the
 * field-based buildMessage, which resolves the sender through the ContactCenter singleton, sets
 * times and ids, and wraps each file as an attachment tagged with the new message id. The class
 * keeps no state of its own between calls.
 */
package com.belrador.letterchat.center;

import com.common.lib.utils.FileUtils;
import com.belrador.letterchat.data.CMAttachment;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.CMMessageDetail;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.data.store.IDHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * keeps assemble method for message objects
 */
public class MessageAssembler {
    /**
     * Copies a message's id, snippet and account into a new detail record; size is the snippet's
     * character count, so a 12-character snippet gives 12 and a null snippet gives 0.
     */
    public static CMMessageDetail buildMessageDetail(CMMessage message) {
        CMMessageDetail md = new CMMessageDetail();
        md.msgId = message.msgId;
        md.content = message.snippet;
        md.size = message.snippet != null? message.snippet.length() : 0;
        md.account = message.accountId;
        return md;
    }

    /**
     * The message id is "tid_" followed by the current time in milliseconds, and each attachment's
     * tempID is set to that same id.
     */
    public static CMMessage buildMessage(String threadId, List<CMContact> cc, List<CMContact> bcc, List<CMContact> to, String from, String folderTag, String subject, String content, List<File> attachments) {
        CMMessage message = new CMMessage();
        message.msgId = "tid_" + System.currentTimeMillis();
        message.threadId = threadId;
        // threadId and originalThreadId start equal; buildReplyMessage later reads
        // originalThreadId to stay in the same thread.
        message.originalThreadId = threadId;
        message.accountId = from;

        message.read_status = false;

        message.cc = cc;
        message.ccIds = IDHelper.contactIds(cc);
        message.bcc = bcc;
        message.bccIds = IDHelper.contactIds(bcc);
        message.to = to;
        message.toIds = IDHelper.contactIds(to);
        message.folder = folderTag;
        // The sender is looked up as a known contact by email first, falling back to the account's
        // own contact when no match is found.
        message.from = ContactCenter.getInstance().getContactByEmail(from);
        if(message.from == null) {
            message.from = ContactCenter.getInstance().getAccountContact(from);
        }
        message.fromId = IDHelper.contactId(message.from);

        message.subject = subject;
        message.status = 1;
        message.sendts = System.currentTimeMillis();
        message.snippet = content;

        if(message.from != null) {
            message.fromId = IDHelper.contactId(message.from);
        }
        if(message.to != null && !message.to.isEmpty()) {
            message.toIds = IDHelper.contactIds(message.to);
        }
        if(message.cc != null && !message.cc.isEmpty()) {
            message.ccIds = IDHelper.contactIds(message.cc);
        }
        if(message.bcc != null && !message.bcc.isEmpty()) {
            message.bccIds = IDHelper.contactIds(message.bcc);
        }

        if(attachments != null) {
            message.attachments = new ArrayList<>();
            for(File f : attachments) {
                CMAttachment attachment = buildAttachment(f, message.msgId, message.accountId);
                message.attachments.add(attachment);
            }
        }
        return message;
    }

    /**
     * Both path and thumbnailUrl are the file's absolute path, and the id is the identity-based
     * hash of this new attachment object rather than anything derived from the file.
     */
    static CMAttachment buildAttachment(File f,String tempID, String accountID) {
        CMAttachment attachment = new CMAttachment();
        attachment.is_inline = false;
        attachment.contentType = FileUtils.getMIMEType(f);
        attachment.thumbnailUrl = f.getAbsolutePath();
        attachment.path = f.getAbsolutePath();
        attachment.name = f.getName();
        attachment.size = f.length();
        attachment.id = String.valueOf(attachment.hashCode());
        attachment.tempID = tempID;
        attachment.accountID = accountID;
        return attachment;
    }

    //reply all
    static CMMessage buildReplyMessage(CMMessage message, String content, List<File> attachments) {
        // The original sender joins the "to" list, and the account's own address is then removed
        // from every list. For example, to [A, me] from B on account "me" gives to [A, B].
        List<CMContact> to = new ArrayList<>(message.to != null? message.to : Collections.<CMContact>emptyList());
        to.add(message.from);
        filterAccount(to, message.accountId);
        List<CMContact> cc = new ArrayList<>(message.cc != null? message.cc : Collections.<CMContact>emptyList());
        filterAccount(cc, message.accountId);

        List<CMContact> bcc = new ArrayList<>(message.bcc != null? message.bcc : Collections.<CMContact>emptyList());
        filterAccount(bcc, message.accountId);

        // If filtering empties every list, for example when the account wrote to itself, the reply
        // goes back to the original sender, even when that sender is the account itself.
        if(to.isEmpty() && cc.isEmpty() && bcc.isEmpty()) {
            to = new ArrayList<>(1);
            to.add(message.from);
        }


        return buildMessage(message.originalThreadId, cc, bcc, to, message.accountId, message.folder, message.subject, content, attachments);
    }
    /**
     * Builds a message into an existing thread, using thread.id as the thread id, with the same
     * recipient rules as buildReplyMessage.
     */
    static CMMessage buildMessage(CMThread thread, String content, List<File> attachments) {
        List<CMContact> to = new ArrayList<>(thread.to != null? thread.to : Collections.<CMContact>emptyList());
        to.add(thread.from);
        filterAccount(to, thread.accountID);
        List<CMContact> cc = new ArrayList<>(thread.cc != null? thread.cc : Collections.<CMContact>emptyList());
        filterAccount(cc, thread.accountID);

        List<CMContact> bcc = new ArrayList<>(thread.bcc != null? thread.bcc : Collections.<CMContact>emptyList());
        filterAccount(bcc, thread.accountID);

        if(to.isEmpty() && cc.isEmpty() && bcc.isEmpty()) {
            to = new ArrayList<>(1);
            to.add(thread.from);
        }


        return buildMessage(thread.id, cc, bcc, to, thread.accountID, thread.folderTag, thread.subject, content, attachments);
    }

    /**
     * Removes null contacts and any contact whose email equals account, editing the list in place
     * through its iterator. The account must not be null, because equals is called on it.
     */
    private static void filterAccount(List<CMContact> contacts, String account) {
        Iterator<CMContact> it = contacts.iterator();
        while(it.hasNext()) {
            CMContact contact = it.next();
            if(contact == null) {
                it.remove();
                continue;
            }
            if(account.equals(contact.email)) {
                it.remove();
            }
        }
    }
}
