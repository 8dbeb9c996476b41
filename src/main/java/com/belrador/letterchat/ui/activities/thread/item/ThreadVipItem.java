/*
 * Acts as a list entry that carries no thread or message: it passes null to the base class, and
 * every accessor returns null, zero or false. compareTo treats any two entries as equal.
 */
package com.belrador.letterchat.ui.activities.thread.item;

import com.belrador.letterchat.data.CMContact;

import java.util.List;

public class ThreadVipItem extends AbsMessageItem {

    public ThreadVipItem(){
        super(null);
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
    public int getRecyclerItemType() {
        // Differs from the 4099 and 4100 returned by the ad placeholder items shown.
        return 4102;
    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }
}
