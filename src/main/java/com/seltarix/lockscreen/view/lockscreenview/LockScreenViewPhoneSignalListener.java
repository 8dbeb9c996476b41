/*
 * Optional interface that a LockScreenViewController can also implement to get phone
 * signal-strength changes, together with its lock view.
 */
package com.seltarix.lockscreen.view.lockscreenview;

import android.view.View;

import com.seltarix.lockscreen.systemobserver.SystemStatus;

public interface LockScreenViewPhoneSignalListener {

    /**
     * 用于SDK接入方实现当手机信号强度变化时刷新UI的方法
     *
     * @param lockScreenView 锁屏显示的View
     * @param systemStatus   系统状态
     */
    void onPhoneSignalChanged(View lockScreenView, SystemStatus systemStatus);
}
