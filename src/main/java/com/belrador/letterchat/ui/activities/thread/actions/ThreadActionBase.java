/*
 * Base for thread actions: it splits the given threads by accountID into accMap, which subclasses
 * walk in every step.
 */
package com.belrador.letterchat.ui.activities.thread.actions;

import com.belrador.letterchat.data.CMThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ThreadActionBase implements IAction {

    protected Map<String, List<CMThread>> accMap;
    ThreadActionBase(List<CMThread> threads){
        accMap = splitListToAccMap(threads);
    }

    /**
     * Each list keeps the input order and is never empty, as a list is created only when a thread
     * is added to it. A null input gives an empty map, so the subclasses' loops do nothing; a
     * duplicate thread is added twice. HashMap gives no fixed account order.
     */
    private Map<String, List<CMThread>> splitListToAccMap(List<CMThread> thread2Move) {
        Map<String, List<CMThread>> accMap = new HashMap<>();
        if (thread2Move != null){
            for(CMThread thread : thread2Move){
                List<CMThread> threads = accMap.get(thread.accountID);
                if(threads == null){
                    threads = new ArrayList<>();
                    accMap.put(thread.accountID, threads);
                }
                threads.add(thread);
            }
        }
        return accMap;
    }
}
