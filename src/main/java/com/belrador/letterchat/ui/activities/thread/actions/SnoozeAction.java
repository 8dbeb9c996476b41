/*
 * Snoozes or unsnoozes one thread, with time as the new snooze_ts, where time <= 0 clears the
 * snooze. doInMem sets the value on the thread shown in the current folder and remembers the old
 * one for undo. doReal applies the value to every stored copy of the thread, writes it to
 * ThreadDao and queues a snooze command on the account's BatchCommandManager. All three steps run
 * on the caller's thread and notify with the thread id.
 */
package com.belrador.letterchat.ui.activities.thread.actions;

import com.belrador.letterchat.api.BatchCommandManager;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.MessageList;
import com.belrador.letterchat.center.ThreadListCenter;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.data.store.ThreadDao;
import com.belrador.letterchat.model.EmailFolderModel;

import java.util.List;

public class SnoozeAction implements IAction {
    /**
     * True when the folder tag maps to the virtual folder whose id is "Snoozed"; only then do
     * doInMem and undo drop or re-add the thread in memory.
     */
    private boolean isSnoozeList = false;
    String account;
    private String threadId;
    private String folder;
    private long time;
    /**
     * Snooze value before doInMem; stays 0 if the thread was not in the folder's list.
     */
    private long oldTime;
    private CMThread removedThread;

    public SnoozeAction(String account, String threadId, String folder, long time) {
        this.account = account;
        this.threadId = threadId;
        this.folder = folder;
        this.time = time;
        EmailFolderModel folderModel = AccountCenter.getInstance().getAccountByMailbox(account).getVirtualFolderByTag(folder);
        if(folderModel.id.equals("Snoozed")){
            isSnoozeList = true;
        }
    }

    @Override
    public void doInMem() {
        CMThread thread = ThreadListCenter.obtainThreadListCenter(account, folder).getThreadById(threadId);
        if (thread != null) {
            oldTime = thread.snooze_ts;
            thread.snooze_ts = time;
        }
        // Unsnoozing while viewing the Snoozed list takes the thread out of it, keeping a
        // reference so undo can put back the same object.
        if(isSnoozeList && time <= 0){
            removedThread = thread;
            ThreadListCenter.obtainThreadListCenter(account, folder).removeFromMem(thread);
        }
        MessageList.notifyMessageListChanged(1048578, threadId);
    }

    @Override
    public void undo() {
        CMThread thread = ThreadListCenter.obtainThreadListCenter(account, folder).getThreadById(threadId);
        // A thread removed by doInMem is no longer found by id, so the kept reference is used
        // instead.
        if (thread == null) {
            thread = removedThread;
        }
        if (thread != null) {
            thread.snooze_ts = oldTime;
        }
        if(isSnoozeList && time <= 0){
            ThreadListCenter.obtainThreadListCenter(account, folder).cacheThreadInMem(thread);
        }
        MessageList.notifyMessageListChanged(1048578, threadId);

    }

    @Override
    public void doReal() {

        // Passing null as the folder returns the thread in each folder it is stored in, and each
        // copy is cached in its own folder's list with the new value.
        List<CMThread> threadList = ThreadDao.queryThreadsById(account, null, threadId);

        if (threadList != null) {
            for(CMThread thread : threadList){
                thread.snooze_ts = time;
                ThreadListCenter.obtainThreadListCenter(account, thread.folderTag).cacheThreadInMem(thread);
            }
        }

        // Unsnoozing removes the thread by id from the "MARK:Snoozed" list, whichever folder the
        // action started in.
        if(time <= 0){
            ThreadListCenter.obtainThreadListCenter(account, "MARK:Snoozed").removeThreadById(threadId);
        }
        ThreadDao.setSnooze(threadId, time);

        // The snooze time is sent as its decimal string, e.g. 0 becomes "0".
        BatchCommandManager.getInstance(account).addSnoozeCommand(null, threadId, time+"",
                1, folder);
        ThreadListCenter.obtainThreadListCenter(account, "All:").updateNew(null);

        MessageList.notifyMessageListChanged(1048578, threadId);

    }


}
