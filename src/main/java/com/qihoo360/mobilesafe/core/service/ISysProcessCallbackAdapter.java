/*
 * Implements each shown ISysProcessCallback event (load, kill and one-key clear stages) with an
 * empty body. A subclass can then override only the events it needs, and the rest are acknowledged
 * without doing anything.
 */
package com.qihoo360.mobilesafe.core.service;

import android.os.RemoteException;

import com.qihoo360.mobilesafe.service.ProcessInfo;

import java.util.List;

public class ISysProcessCallbackAdapter extends ISysProcessCallback.Stub {
    
    public static final boolean DEBUG = false;
    
    private final static String TAG = ISysProcessCallbackAdapter.class.getSimpleName();

    @Override
    public void loadPrepare() throws RemoteException {
    }

    @Override
    public void loadDoingProcess() throws RemoteException {
    }

    /**
     * The process list and memory flag are ignored here; loadFinishNoMemory receives the same
     * arguments.
     */
    @Override
    public void loadFinish(List<ProcessInfo> ramBootInfos,
            boolean memroyOptimistic) throws RemoteException {
    }

    @Override
    public void loadFinishNoMemory(List<ProcessInfo> ramBootInfos,
            boolean memroyOptimistic) throws RemoteException {
    }

    @Override
    public void killPrepare() throws RemoteException {
    }

    @Override
    public void killDoing() throws RemoteException {
    }

    /**
     * The process and memory counts are discarded unless a subclass overrides this;
     * oneKeyClearFinish takes the same pair.
     */
    @Override
    public void killFinish(int killPorcessSize, int killAllMemorySize) throws RemoteException {
    }

    @Override
    public void oneKeyClearFinish(int killPorcessSize, int killAllMemorySize) throws RemoteException {
    }

    @Override
    public void oneKeyClearStrat() throws RemoteException {
    }

}
