/*
 * Acts as a list entry that stands for an AdMob ad slot rather than a message. Every message
 * accessor returns null, zero or false, and compareTo treats any two entries as equal.
 */
package com.belrador.letterchat.ui.activities.thread.item;

import com.belrador.letterchat.ad.ADUnitEnum;
import com.belrador.letterchat.data.CMContact;

import java.util.List;

public class ThreadAdMobItem extends AbsMessageItem {

    /**
     * The ad slot for this row; the constructor leaves it null, so callers assign it.
     */
    public ADUnitEnum position;

    public ThreadAdMobItem(Object item) {
        super(item);
    }

    @Override
    public boolean isSnoozed() {
        return false;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    @Override
    public String getSubject() {
        return null;
    }

    @Override
    public CMContact getFromContact() {
        return null;
    }

    @Override
    public List<CMContact> getParticipants() {
        return null;
    }

    @Override
    public List<CMContact> getParticipantsForAvatar() {
        return null;
    }

    @Override
    protected boolean getIsSelf(Object item) {
        return false;
    }

    @Override
    public long getSendTime() {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }

    @Override
    public int getRecyclerItemType() {
        // Differs from the 4099 and 4102 returned by the other placeholder items shown.
        return 4100;
    }
}
