package com.belrador.letterchat.ui.views.messagelist;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts for lists, chat bubbles and attachment sections. All times are epoch milliseconds
 * shown in the device's time zone and locale.
 */
public class DateUtils {

    // Messages closer than this share one time stamp in the chat view.
    private static final long CLOSE_ENOUGH_MS = 5 * 60 * 1000;

    /**
     * Short time for a list row: "14:05" today, "Mar 5" earlier this year, "2016/3/5" before.
     */
    public static String getTimestampString(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String pattern;
        if (isSameDay(now, then)) {
            pattern = "HH:mm";
        } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            pattern = "MMM d";
        } else {
            pattern = "yyyy/M/d";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * True when the two times are less than five minutes apart, in either order.
     */
    public static boolean isCloseEnough(long time1, long time2) {
        return Math.abs(time1 - time2) < CLOSE_ENOUGH_MS;
    }

    /**
     * Full date and time for the message header, e.g. "March 5, 2017 2:05 PM" in English.
     */
    public static String formatLongDateTime(long time) {
        return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Locale.getDefault()).format(new Date(time));
    }

    /**
     * The day an attachment was sent, e.g. "Mar 5, 2017"; attachments of one day share the text,
     * so it also names their section.
     */
    public static String formatAttachmentTimeStamp(long time) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(new Date(time));
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
