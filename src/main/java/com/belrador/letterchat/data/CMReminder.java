package com.belrador.letterchat.data;

import java.io.Serializable;

/**
 * A reminder set on a message, listed by id in the message's remindIds column.
 */
public class CMReminder implements Serializable {
}
