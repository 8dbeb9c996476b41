package com.qihoo360.mobilesafe.core.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.qihoo360.mobilesafe.service.ProcessInfo;

import java.util.List;

/**
 * Callback for the load, kill and one-key-clear steps of a process clean. Stub is the local
 * binder side; nothing here binds across processes, so it carries no transaction codes.
 */
public interface ISysProcessCallback extends IInterface {

    abstract class Stub extends Binder implements ISysProcessCallback {
        private static final String DESCRIPTOR = "com.qihoo360.mobilesafe.core.service.ISysProcessCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void loadPrepare() throws RemoteException;

    void loadDoingProcess() throws RemoteException;

    void loadFinish(List<ProcessInfo> ramBootInfos, boolean memroyOptimistic) throws RemoteException;

    void loadFinishNoMemory(List<ProcessInfo> ramBootInfos, boolean memroyOptimistic) throws RemoteException;

    void killPrepare() throws RemoteException;

    void killDoing() throws RemoteException;

    void killFinish(int killPorcessSize, int killAllMemorySize) throws RemoteException;

    void oneKeyClearFinish(int killPorcessSize, int killAllMemorySize) throws RemoteException;

    void oneKeyClearStrat() throws RemoteException;
}
