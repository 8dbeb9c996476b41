/*
 * Tracks which threads are pinned on top and which are muted, as two lists of thread IDs. The
 * constructor loads both lists from the store into memory once, and queries then answer from
 * memory. Each toggle updates the in-memory list, sends an ACTION_THREADLIST_CHANGED broadcast,
 * and then saves the whole list.
 */
package com.belrador.letterchat.settings;

import android.content.Context;

import com.common.lib.setting.AbstractSetting;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ThreadSetting extends AbstractSetting {

    private static final String PIN_ON_TOP = "PIN_ON_TOP";
    private static final String MUTE = "MUTE";

    private List<String> pinOnTopSet;
    private List<String> muteSet;

    public ThreadSetting(Context context, String settingFileName, int mode) {
        super(context, settingFileName, mode);
        pinOnTopSet = getModelList(PIN_ON_TOP, String.class);
        if(pinOnTopSet == null) {
            pinOnTopSet = new ArrayList<>();
        }

        muteSet = getModelList(MUTE, String.class);
        if(muteSet == null) {
            muteSet = new ArrayList<>();
        }
    }

    public boolean isThreadPinedOnTop(String tid){
        return pinOnTopSet.contains(tid);
    }

    public boolean isThreadMuted(String tid) {return muteSet.contains(tid);}

    /**
     * Toggles, so calling twice with the same tid restores the first state; the broadcast goes out
     * before the save, but the in-memory list is already updated, so queries on this instance
     * already see the change.
     */
    public void pinThreadOnTop(String tid){
        if(pinOnTopSet.contains(tid)){
            pinOnTopSet.remove(tid);
        }else{
            pinOnTopSet.add(tid);
        }
        AppContext.getBroadcast().sendBroadcast("ACTION_THREADLIST_CHANGED",0x100000);
        putModelList(PIN_ON_TOP, pinOnTopSet);
    }

    public void muteThread(String tid) {
        if(muteSet.contains(tid)) {
            muteSet.remove(tid);
        }else{
            muteSet.add(tid);
        }
        AppContext.getBroadcast().sendBroadcast("ACTION_THREADLIST_CHANGED",0x100000);
        putModelList(MUTE, muteSet);
    }

    public List<String> getMuteList() {
        // Returns a copy, so callers who change it do not alter the tracked mute list.
        return muteSet != null ? new ArrayList<>(muteSet) : CommonUtils.emptyList();
    }

}
