package com.belrador.letterchat.model;

import java.io.Serializable;

/**
 * One GCM push, parsed from the JSON under its push type key (snooze_message, new_msg,
 * goto_message_list, category, important or revoke).
 */
public class PushModel implements Serializable {
    /**
     * Mailbox of the account the push is for.
     */
    public String email;
    public String msgId;
    public String threadId;
    public String folder;
    public String notificationId;
    public String type;
    public String title;
    public String message;

    /**
     * Sender name and address, and the sender's picture url.
     */
    public String name;
    public String fromAddress;
    public String icon;

    public String subject;
    public String snippet;

    /**
     * When a snoozed mail was due, in epoch millis.
     */
    public long snoozeTime;

    /**
     * Key the push came under; set after parsing.
     */
    public String pushType;
}
