/*
 * Holds a start time and an end time as longs, with plain getters and setters; nothing checks that
 * the end follows the start.
 */
package com.belrador.letterchat.ui.views.messagelist;

public class TimeInfo {
    private long startTime;
    private long endTime;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
