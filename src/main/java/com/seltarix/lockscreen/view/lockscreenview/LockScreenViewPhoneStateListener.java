/*
 * Optional interface a controller implements to be told when the phone state changes.
 */
package com.seltarix.lockscreen.view.lockscreenview;

import android.view.View;

public interface LockScreenViewPhoneStateListener {

    /**
     * 用于SDK接入方实现当电话状态改变时刷新UI的方法
     *
     * @param lockScreenView 锁屏显示的View
     */
    void onPhoneStateChanged(View lockScreenView);
}
