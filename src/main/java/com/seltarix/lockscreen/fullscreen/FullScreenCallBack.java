package com.seltarix.lockscreen.fullscreen;

/**
 * Receives one detection result per request, on the main thread. FullScreenDetector never reports
 * UNKNOW_TYPE.
 */
public interface FullScreenCallBack {
    /**未知*/
    int UNKNOW_TYPE = 0;
    /**全屏*/
    int FULLSCREEN_TYPE = 1;
    /**不是全屏*/
    int TYPE_NOT_FULLSCREEN = 2;
    /**
     * 全屏监测回调函数
     * @param fullscreenDetected 全屏检测结果
     *                            {@link FullScreenCallBack#TYPE_NOT_FULLSCREEN}
     *                           {@link FullScreenCallBack#FULLSCREEN_TYPE}
     */
    void onFullScreenDetected(int fullscreenDetected);
}
