package com.seltarix.lockscreen.view.lockscreenview;

import android.view.View;

/**
 * Implementing this interface delivers both screen-on and screen-off events. Each is called only
 * while a lock screen view exists.
 */
public interface LockScreenViewScreenListener {

    /**
     * 用于SDK接入方实现当屏幕开启时刷新UI的方法
     *
     * @param lockScreenView 锁屏显示的View
     */
    void onScreenOn(View lockScreenView);

    /**
     * 用于SDK接入方实现当屏幕关闭时刷新UI的方法
     *
     * @param lockScreenView 锁屏显示的View
     */
    void onScreenOff(View lockScreenView);
}
