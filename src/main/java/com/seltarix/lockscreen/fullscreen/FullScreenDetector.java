/*
 * Detects whether the screen is currently in fullscreen mode by attaching a 1×1 overlay window at
 * the top-left corner and reading where it lands on screen. checkFullScreen must run on the main
 * thread; it queues the caller's callback in a static list and adds the shared DetectorView, or
 * lays it out again if it is already attached. After the next layout, the view's first draw reads
 * its screen y and calls onFullScreenDetected, which notifies and empties the queued callbacks.
 * The window manager, view and callback list are static and shared by all callers.
 */
package com.seltarix.lockscreen.fullscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.seltarix.lockscreen.permission.FloatPermission;

import java.util.ArrayList;
import java.util.List;

public class FullScreenDetector {
    public final static String TAG = "FullScreenDetector";
    public final static boolean DEBUG = false;
    private static List<FullScreenCallBack> mFullScreenCallBacks = new ArrayList<FullScreenCallBack>();
    private static DetectorView mDetectorView;
    private static WindowManager mWindowManager;

    /**
     * 全屏检测
     * @param context 上下文
     * @param fullScreenCallBack 全屏检测的结果回调接口
     */
    public static void checkFullScreen(Context context, FullScreenCallBack fullScreenCallBack) {
        // Enforced because the static callback list is unsynchronized and is also read from the
        // view's draw callback on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("pls,invoke checkFullScreen in main thread!");
        }

        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        if (mDetectorView == null) {
            mDetectorView = new DetectorView(context.getApplicationContext());
        }
        mFullScreenCallBacks.add(fullScreenCallBack);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // Uses the alert window type when the overlay permission checker reports the permission
        // supported and granted, otherwise the toast type.
        params.type =FloatPermission.canShowFloatViewLockScreen() ?
            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT:
            WindowManager.LayoutParams.TYPE_TOAST;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = 0;
        params.y = 0;
        // A 1×1 window is enough to read a position while covering almost nothing.
        params.width = 1;
        params.height = 1;

        // If adding the window throws, the error is swallowed and the callback stays queued until
        // a later detection reports.
        try {
            // A new view is added; an attached one gets requestLayout instead, which re-arms
            // firstDraw in onLayout so its next draw reports again.
            if (mDetectorView.getParent() == null){
                mWindowManager.addView(mDetectorView, params);
            }else {
                mDetectorView.requestLayout();
            }

        } catch (Throwable e) {
            // 添加检测窗口失败时忽略
        }
    }


    private static class DetectorView extends View {
        /**
         * Armed by each layout and cleared after reporting, so one layout produces at most one
         * report.
         */
        private boolean firstDraw = false;

        public DetectorView(Context context) {
            super(context);
        }

        int  out[]=new int[2] ;

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            firstDraw = true;
        }

        private void onFirstDraw() {
            getLocationOnScreen(out);
            // out[1] is the view's y on screen; 0 counts as fullscreen, and any other value, say
            // 72, counts as not fullscreen.
            boolean isFullScreen = (out[1] == 0);
            if (isFullScreen) {
                onFullScreenDetected(FullScreenCallBack.FULLSCREEN_TYPE);
            } else {
                onFullScreenDetected(FullScreenCallBack.TYPE_NOT_FULLSCREEN);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (firstDraw) {
                onFirstDraw();
                firstDraw = false;
            }
        }
    }

    private static void onFullScreenDetected(int type) {
        // The callbacks are copied and the list is cleared before notifying, so a callback that
        // calls checkFullScreen again adds to the emptied list rather than the one being iterated.
        List<FullScreenCallBack> callBacks = new ArrayList<FullScreenCallBack>(mFullScreenCallBacks);
        mFullScreenCallBacks.clear();
        for (FullScreenCallBack fullScreenCallBack : callBacks) {
            fullScreenCallBack.onFullScreenDetected(type);
        }
        // The window is removed after a report, so the next call adds it again. If a callback
        // queued another detection, the window stays and its next layout reports again.
        if (mFullScreenCallBacks.isEmpty()) {
            mWindowManager.removeView(mDetectorView);
        }
    }
}
