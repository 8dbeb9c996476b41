/*
 * Keeps snooze times in two SharedPreferences files, one keyed by thread id and one by message id,
 * each value being epoch milliseconds, with 0 meaning not snoozed. A single shared instance is
 * reached through getInstance, and its preference wrappers can be rebuilt against another Context
 * with setUpThread and setUpMessage. The load and update methods also cache the whole map and pass
 * each entry to setAlarmList. As a BroadcastReceiver it turns an intent carrying TYPE and ID
 * extras into a new-task launch of SnoozeShowActivity for that thread or message.
 */
package com.belrador.letterchat.ui.activities.snooze;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.common.lib.setting.SharePreferenceUtil;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.CMThread;

import java.util.Calendar;
import java.util.Map;

public class SnoozeManager extends BroadcastReceiver{

    private static SnoozeManager instance;
    /**
     * Zero-length array used only as the monitor for getInstance.
     */
    private static byte[] mLock = new byte[0];
    /**
     * Used both as the preference file names and as the TYPE extra values matched in onReceive.
     */
    private static final String SNOOZETHREADLIST = "SNOOZETHREADLIST";
    private static final String SNOOZEMESSAGELIST = "SNOOZEMESSAGELIST";
    public  SharePreferenceUtil mShareThread;
    public  SharePreferenceUtil mShareMessage;
    private Map<String,Long> mMapThread;
    private Map<String,Long> mMapMessage;


    public SnoozeManager() {
        mShareThread = new SharePreferenceUtil(AppContext.getInstance(), SNOOZETHREADLIST,Context.MODE_PRIVATE);
        mShareMessage = new SharePreferenceUtil(AppContext.getInstance(), SNOOZEMESSAGELIST,Context.MODE_PRIVATE);


    }

    /**
     * Lazy creation under mLock, so concurrent first calls still share one instance.
     */
    public static SnoozeManager getInstance(){
        synchronized (mLock){
            if(instance == null){
                instance = new SnoozeManager();
            }
            return instance;
        }
    }
    /**
     * Copies every stored thread entry into mMapThread and hands each id and time to setAlarmList.
     */
    public void getThreadMapFromLocal(){
        mMapThread = mShareThread.getAll();
        for (Map.Entry<String, Long> eatch : mMapThread.entrySet()) {
            setAlarmList(SNOOZETHREADLIST,eatch.getKey(),eatch.getValue());
        }

    }
    public void getMessageMapFromLocal(){
        mMapMessage = mShareMessage.getAll();
        for (Map.Entry<String, Long> eatch : mMapMessage.entrySet()) {
            setAlarmList(SNOOZEMESSAGELIST,eatch.getKey(),eatch.getValue());
        }

    }
    /**
     * Writes each given entry to the preferences and replaces the cached map; ids already stored
     * but missing from map keep their old value.
     */
    public void updateThreadSnooze(Map<String,Long> map){
        mMapThread = map;
        for (Map.Entry<String, Long> eatch : map.entrySet()) {
            mShareThread.putLong(eatch.getKey(),eatch.getValue());
            setAlarmList(SNOOZETHREADLIST,eatch.getKey(),eatch.getValue());
        }

    }
    public void updateMessageSnooze(Map<String,Long> map){
        mMapMessage = map;
        for (Map.Entry<String, Long> eatch : map.entrySet()) {
            mShareMessage.putLong(eatch.getKey(),eatch.getValue());
            setAlarmList(SNOOZEMESSAGELIST,eatch.getKey(),eatch.getValue());
        }
    }

    public void setAlarmList(String TYPE,String id,long l){
    }
    /**
     * 接收广播后，根据ID获取Thread或者Message消息在哪个页面压出Snooze页面。
     */

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant is on the left, so an intent without TYPE matches neither branch and
        // nothing starts.
        if(SNOOZEMESSAGELIST.equals(intent.getStringExtra("TYPE"))){
            Intent showIntent = new Intent(context, SnoozeShowActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver Context,
            // which is not an Activity.
            showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            showIntent.putExtra("TYPE",SnoozeFragment.TYPE_MESSAGE);
            showIntent.putExtra("MessageId",intent.getStringExtra("ID"));
            context.startActivity(showIntent);
        }else if(SNOOZETHREADLIST.equals(intent.getStringExtra("TYPE"))){
            Intent showIntent = new Intent(context, SnoozeShowActivity.class);
            showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            showIntent.putExtra("TYPE",SnoozeFragment.TYPE_THREAD);
            showIntent.putExtra("ThreadId",intent.getStringExtra("ID"));
            context.startActivity(showIntent);
        }
    }

    /**
     * Replaces the thread preference wrapper with one built on the given Context, using the same
     * file name.
     */
    public void setUpThread(Context context){
        mShareThread = new SharePreferenceUtil(context,SNOOZETHREADLIST,Context.MODE_PRIVATE);
    }
    public void setUpMessage(Context context){
        mShareMessage = new SharePreferenceUtil(context,SNOOZEMESSAGELIST,Context.MODE_PRIVATE);
    }


    /**
     * Stores the calendar time without calling setAlarmList, unlike the String overload.
     */
    public void setThreadTime(CMThread  mThread,Calendar calendar){
        mShareThread.putLong(mThread.id,calendar.getTimeInMillis());
    }
    /**
     * A value of 0 is stored to clear a snooze and skips setAlarmList; any other value is stored
     * and also passed on.
     */
    public void setThreadTime(String  mThreadId,long  calendar){
        mShareThread.putLong(mThreadId,calendar);
        if(calendar != 0){
            setAlarmList(SNOOZETHREADLIST,mThreadId,calendar);
        }
    }
    public long getSnoozeThread(CMThread mThread){
        return mShareThread.getLongValue(mThread.id,0);
    }
    /**
     * Snoozed means a stored nonzero time; a missing id reads as 0.
     */
    public boolean isSnoozeThread(CMThread mThread){
        return mShareThread.getLongValue(mThread.id,0) == 0?false:true;
    }
    public long getSnoozeThread(String threadId){
        return  mShareThread.getLongValue(threadId,0);
    }
    public long getSnoozeMessage(String messageId){
        return  mShareMessage.getLongValue(messageId,0);
    }
    public void setMessageTime(CMMessage msg,Calendar calendar){
        mShareMessage.putLong(msg.msgId,calendar.getTimeInMillis());
    }
    public void setMessageTime(String msgId , long calendar){
        mShareMessage.putLong(msgId,calendar);
        if(calendar != 0){
            setAlarmList(SNOOZEMESSAGELIST,msgId,calendar);
        }
    }
    /**
     * A null message reads as 0, meaning not snoozed.
     */
    public long getSnoozeMessage(CMMessage msg ){
        if(null != msg){
            return  mShareMessage.getLongValue(msg.msgId,0);
        }
        return 0;
    }
    public boolean isSnoozeMessage(CMMessage msg){
        return mShareMessage.getLongValue(msg.msgId,0) == 0?false:true;
    }

}
