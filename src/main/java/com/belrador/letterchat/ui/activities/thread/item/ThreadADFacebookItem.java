/*
 * Acts as a list entry that stands for an ad slot rather than a message. Every message accessor
 * returns null, zero or false, and compareTo treats any two entries as equal. Its public fields
 * hold ad rotation state that ThreadAdFacebookHolder reads and changes on each bind.
 */
package com.belrador.letterchat.ui.activities.thread.item;

import com.belrador.letterchat.ad.ADItem;
import com.belrador.letterchat.ad.ADUnitEnum;
import com.belrador.letterchat.data.CMContact;

import java.util.List;

public class ThreadADFacebookItem extends AbsMessageItem {

    /**
     * The ad slot this row fills; the holder reads its unitName, so it must be set before binding.
     */
    public ADUnitEnum position;
    /**
     * The ad currently shown; null until the holder fetches one.
     */
    public ADItem ad;
    /**
     * Number of binds counted since the last ad refresh, used by the holder to rotate ads.
     */
    public int showCount;
    /**
     * Set when the ad is clicked, so the next bind restarts the count.
     */
    public boolean resetAd;
    /**
     * When true, the next bind counts toward rotation; the holder clears it after each bind.
     */
    public boolean adflag;

    public ThreadADFacebookItem(Object item) {
        super(item);
    }

    public ThreadADFacebookItem(Object item, ADUnitEnum position) {
        super(item);
        this.position = position;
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
        // Differs from the 4100 and 4102 returned by the other placeholder items shown.
        return 4099;
    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }
}
