package com.seltarix.lockscreen.view.lockscreenview;

import android.view.View;

/**
 * The time and date strings arrive exactly as the manager received them.
 */
public interface LockScreenViewTimeListener {

    /**
     * 用于SDK接入方实现当时间改变时刷新UI的方法
     *
     * @param lockScreenView 锁屏显示的View
     * @param hourAndMin     时间
     * @param date           日期
     */
    void onTimeChanged(View lockScreenView, String hourAndMin, String date);
}
