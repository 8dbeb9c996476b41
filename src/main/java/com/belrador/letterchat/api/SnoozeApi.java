/*
 * Offers a snooze entry point whose body performs no work.
 */
package com.belrador.letterchat.api;

public class SnoozeApi {
    public static void setSnooze(String token, String msgid, String threadid, long timestamp, int type, String virtualFolder) {
    }
}
