/*
 * Deletes threads in phases, per mailbox name held in the inherited accMap. doInMem drops the
 * threads from the in-memory list for their folder and from ThreadDao. undo caches them again and
 * re-inserts them, and doReal asks the ThreadListCenter to delete them. Each phase runs
 * asynchronously on ThreadPool.service.
 */
package com.belrador.letterchat.ui.activities.thread.actions;

import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.ThreadListCenter;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.data.store.ThreadDao;
import com.belrador.letterchat.utils.ThreadPool;

import java.util.List;

public class DeleteThreads extends ThreadActionBase {
    public DeleteThreads(List<CMThread> threads){
        super(threads);
    }

    @Override
    public void doInMem(){
        ThreadPool.service.execute(new Runnable(){
            @Override
            public void run() {
                for (String accName : accMap.keySet()){
                    // The folder tag comes from the first thread in each group, so an empty group
                    // would throw IndexOutOfBoundsException.
                    ThreadListCenter threadListCenter = ThreadListCenter.obtainThreadListCenter(accName, accMap.get(accName).get(0).folderTag);
                    threadListCenter.removeThreadsFromMem(accMap.get(accName));
                    ThreadDao.deleteThreads(accMap.get(accName));
                }
                // A single broadcast goes out after all mailboxes are processed, not one per
                // mailbox.
                AppContext.getBroadcast().sendBroadcast("ACTION_THREADLIST_CHANGED", 1048579);
            }
        });
    }

    @Override
    public void undo(){
        ThreadPool.service.execute(new Runnable(){
            @Override
            public void run() {
                for (String accName : accMap.keySet()){
                    ThreadListCenter threadListCenter = ThreadListCenter.obtainThreadListCenter(accName, accMap.get(accName).get(0).folderTag);
                    // Reverses doInMem by re-caching the threads and upserting them into
                    // ThreadDao.
                    threadListCenter.cacheThreadListInMem(accMap.get(accName));
                    ThreadDao.insertOrUpdateThreads(accMap.get(accName));
                }
                AppContext.getBroadcast().sendBroadcast("ACTION_THREADLIST_CHANGED", 1048577);
            }
        });
    }

    @Override
    public void doReal(){
        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                for(String accName : accMap.keySet()){
                    ThreadListCenter threadListCenter = ThreadListCenter.obtainThreadListCenter(accName, accMap.get(accName).get(0).folderTag);
                    // Performs the real delete through the same per-folder ThreadListCenter that
                    // doInMem used. No broadcast is sent in this phase.
                    threadListCenter.deleteThreads(accMap.get(accName));
                }
            }
        });
    }

}
