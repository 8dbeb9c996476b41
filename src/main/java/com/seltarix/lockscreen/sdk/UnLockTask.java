package com.seltarix.lockscreen.sdk;

public abstract class UnLockTask implements Runnable {
    private final long executeDelayTime;

    protected UnLockTask(long executeDelayTime) {
        this.executeDelayTime = executeDelayTime;
    }

    protected UnLockTask() {
        this.executeDelayTime = 0;
    }

    long getExecuteDelayTime() {
        return executeDelayTime;
    }
}
