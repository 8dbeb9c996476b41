package com.seltarix.lockscreen.view.lockscreenview;

import android.content.Context;
import android.view.View;

import com.seltarix.lockscreen.systemobserver.SystemStatus;

/**
 * 控制锁屏界面View的方法,由SDK接入方实现，并且实现自己的锁屏界面控制逻辑
 */
public interface LockScreenViewController {

    /**
     * 构造需要添加到SDK中锁屏界面的View
     *
     * @param context 上下文
     * @return 锁屏界面View
     */
    View buildLockScreenView(Context context);

    /**
     * 当锁屏界面被创建时回调这个方法
     *
     * @param context         上下文
     * @param lockScreenView  锁屏界面View
     * @param systemStatusMap 目前系统状态
     */
    void onLockScreenViewCreate(Context context, View lockScreenView, SystemStatus systemStatusMap);

    /**
     * 当锁屏界面被销毁时回调这个方法
     *
     * @param context         上下文
     * @param lockScreenView  锁屏界面View
     * @param systemStatusMap 目前系统状态
     */
    void onLockScreenViewDestroy(Context context, View lockScreenView, SystemStatus systemStatusMap);
}
