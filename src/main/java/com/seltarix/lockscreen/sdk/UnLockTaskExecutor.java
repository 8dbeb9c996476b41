package com.seltarix.lockscreen.sdk;

import android.os.Handler;
import android.os.Looper;

import com.seltarix.lockscreen.systemobserver.SystemStatusChangeListener;
import com.seltarix.lockscreen.systemobserver.SystemStatusUserPresentListener;

public enum UnLockTaskExecutor implements SystemStatusChangeListener, SystemStatusUserPresentListener {

    getInstance;

    private UnLockTask unLockTask;

    private Handler handler = new Handler(Looper.getMainLooper());

    public void setTask(UnLockTask unLockTask) {
        this.unLockTask = unLockTask;
    }

    @Override
    public void onUserPresent() {
        execute();
    }

    public void execute() {
        if (unLockTask != null) {
            handler.postDelayed(unLockTask, unLockTask.getExecuteDelayTime());
            clearTask();
        }
    }

    public void clearTask() {
        unLockTask = null;
    }

}
