/*
 * Int codes for MessageListModel.message_type; an unset field reads as MESSAGE_TYPE_DEFAULT.
 */
package com.belrador.letterchat.ui.views.messagelist;

public class MessageType {
    public static final int MESSAGE_TYPE_DEFAULT = 0;
    public static final int MESSAGE_TYPE_VOICE = 1;
}
