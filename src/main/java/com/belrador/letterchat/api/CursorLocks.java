/*
 * Provides named locks for paging cursors, one per account and folder tag, or per account, thread
 * and folder tag. Each lock is found or created on first use in a list guarded by the singleton's
 * monitor and is never removed. Locking spins on an AtomicBoolean with 500 ms sleeps, and after 60
 * seconds or an interrupt it takes the lock anyway. Unlocking always leaves the lock free, whoever
 * calls it. Callers must pass the same arguments to lock and unlock to reach the same lock object.
 */
package com.belrador.letterchat.api;

import com.belrador.letterchat.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CursorLocks {
    public static CursorLocks INSTANCE = new CursorLocks();


    private List<FolderCursorLock> folderCursorLocks = new ArrayList<>();
    private List<ThreadCursorLock> threadCursorLocks = new ArrayList<>();


    private CursorLocks() {

    }

    public void lockFolderCursor(String account, String folderTag) {
        FolderCursorLock lock = getFolderCursorLock(account, folderTag);
        lockCursor(lock);
    }

    public void unlockFolderCursor(String account, String folderTag) {
        FolderCursorLock lock = getFolderCursorLock(account, folderTag);
        unLockCursor(lock);
    }

    public void lockThreadCursor(String account, String threadId, String folderTag) {
        ThreadCursorLock lock = getThreadCursorLock(account, threadId, folderTag);
        lockCursor(lock);
    }

    public void unlockThreadCursor(String account, String threadId, String folderTag) {
        ThreadCursorLock lock = getThreadCursorLock(account, threadId, folderTag);
        unLockCursor(lock);
    }


    /**
     * Linear scan matching every key with equals, so lookup cost grows with the number of locks
     * ever created.
     */
    private synchronized FolderCursorLock getFolderCursorLock(String account, String folderTag) {
        FolderCursorLock lock = null;
        for (FolderCursorLock l : folderCursorLocks) {
            if (l.account.equals(account) && l.folderTag.equals(folderTag)) {
                lock = l;
                break;
            }
        }
        if (lock == null) {
            lock = new FolderCursorLock();
            lock.folderTag = folderTag;
            lock.account = account;
            folderCursorLocks.add(lock);
        }
        return lock;
    }


    private synchronized ThreadCursorLock getThreadCursorLock(String account, String threadId, String folderTag) {
        ThreadCursorLock lock = null;
        for (ThreadCursorLock l : threadCursorLocks) {
            if (l.account.equals(account) && l.threadId.equals(threadId) && l.folderTag.equals(folderTag)) {
                lock = l;
                break;
            }
        }
        if (lock == null) {
            lock = new ThreadCursorLock();
            lock.folderTag = folderTag;
            lock.account = account;
            lock.threadId = threadId;
            threadCursorLocks.add(lock);
        }
        return lock;
    }


    /**
     * If the holder never unlocks, a second caller tries about 120 times (60 s at 500 ms) and then
     * goes on as if it had the lock.
     */
    private void lockCursor(CursorLock lock) {
        LogUtils.e("cursor", "lockCursor:" + lock.toString());
        long start = System.currentTimeMillis();
        while (true) {
            if (lock.locked.compareAndSet(false, true))
                break;
            else if (System.currentTimeMillis() - start > 60 * 1000) {
                // The flag is already true here; setting it marks this caller as holder and ends
                // the wait.
                lock.locked.set(true);
                break;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // An interrupt also ends the wait as if the lock were taken.
                lock.locked.set(true);
                break;
            }
        }
    }

    public void unLockCursor(CursorLock lock) {
        LogUtils.e("cursor", "unlockCursor:" + lock.toString());
        // compareAndSet fails only when the flag is already false; either way it ends false.
        if (!lock.locked.compareAndSet(true, false))
            lock.locked.set(false);
    }


    private static class CursorLock {
        /**
         * Starts false, which means free.
         */
        AtomicBoolean locked = new AtomicBoolean();
    }


    private static class FolderCursorLock extends CursorLock {
        String account;
        String folderTag;

        @Override
        public String toString() {
            return account + " " + folderTag + " " + locked.get();
        }
    }


    private static class ThreadCursorLock extends CursorLock {
        String account;
        String threadId;
        String folderTag;

        @Override
        public String toString() {
            return account + " " + folderTag + " " + threadId + " " + locked.get();
        }
    }

}
