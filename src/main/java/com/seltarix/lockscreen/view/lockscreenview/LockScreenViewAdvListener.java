package com.seltarix.lockscreen.view.lockscreenview;

import android.view.View;

/**
 * Implemented by the SDK caller. The adv object has no fixed type here, so the implementer casts
 * it.
 */
public interface LockScreenViewAdvListener {

    /**
     * 用于SDK接入方实现当收到新的广告时回调这个方法
     *
     * @param lockScreenView 锁屏显示的View
     * @param advImageView   广告ImageView
     * @param adv            广告数据
     */
    void onAdvReceived(View lockScreenView, View advImageView, Object adv);
}
