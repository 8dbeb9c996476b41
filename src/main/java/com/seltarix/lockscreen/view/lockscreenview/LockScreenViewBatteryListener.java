/*
 * Optional interface that a LockScreenViewController can also implement to get battery-status
 * changes, together with the custom lock view built for it.
 */
package com.seltarix.lockscreen.view.lockscreenview;

import android.view.View;

import com.seltarix.lockscreen.systemobserver.SystemStatus;

public interface LockScreenViewBatteryListener {

    /**
     * 用于SDK接入方实现当电池状态改变时刷新UI的方法
     *
     * @param lockScreenView 锁屏显示的View
     * @param systemStatus   系统状态
     */
    void onBatteryChanged(View lockScreenView, SystemStatus systemStatus);
}
