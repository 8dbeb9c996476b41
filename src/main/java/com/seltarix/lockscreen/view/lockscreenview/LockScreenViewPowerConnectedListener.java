/*
 * Optional interface that a LockScreenViewController can also implement; the manager calls one
 * method when a charger connects and the other when it disconnects.
 */
package com.seltarix.lockscreen.view.lockscreenview;

import android.view.View;

import com.seltarix.lockscreen.systemobserver.SystemStatus;

public interface LockScreenViewPowerConnectedListener {

    /**
     * 用于SDK接入方实现当充电器连接时刷新UI的方法
     *
     * @param lockScreenView 锁屏显示的View
     */
    void onPowerConnected(View lockScreenView, SystemStatus systemStatus);

    /**
     * 用于SDK接入方实现当充电器断开时刷新UI的方法
     *
     * @param lockScreenView 锁屏显示的View
     */
    void onPowerDisconnected(View lockScreenView, SystemStatus systemStatus);
}
