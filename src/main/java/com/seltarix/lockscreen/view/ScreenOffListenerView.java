/*
 * Reports screen on/off changes by attaching itself to the window manager as a 1x1 transparent
 * window, then passing the framework's screen-state callback on to one registered listener.
 * Callers call listen() to attach and quit() to detach. The view only gets screen callbacks while
 * it is attached, so nothing is reported before listen() or after quit().
 */
package com.seltarix.lockscreen.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.qihoo360.common.utils.Utils;

public class ScreenOffListenerView extends View {
    private static final String TAG = "ScreenOffListenerView";
    private static final boolean DEBUG = false;
    /**
     * Obtained once in init() from the application context, so adding and removing the view does
     * not depend on the context of whichever screen created it.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    /**
     * Holds a single listener; setting a new one replaces the old one, and null turns reporting
     * off.
     */
    private OnScreenStateChangedListener onScreenStateChangedListener;

    public ScreenOffListenerView(Context context) {
        super(context);
        init();
    }

    public ScreenOffListenerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();

    }

    public ScreenOffListenerView(Context context, AttributeSet attributeSet, int theme) {
        super(context, attributeSet, theme);
        init();
    }

    /**
     * 设置屏幕状态改变监听器
     */
    public void setOnScreenStateChangedListener(OnScreenStateChangedListener onScreenStateChangedListener) {
        this.onScreenStateChangedListener = onScreenStateChangedListener;
    }

    /**
     * 开始监听屏幕状态
     */
    public void listen() {
        // A null parent means the view is not yet in a window, so calling listen() twice does not
        // add it twice; any failure from addView is printed and ignored.
        if (this.getParent() == null) {
            try {
                windowManager.addView(this, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 停止监听屏幕状态
     */
    public void quit() {
        // Only removes the view when it has a parent, so calling quit() before listen(), or twice,
        // does nothing.
        if (this.getParent() != null) {
            try {
                windowManager.removeView(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void init() {
        windowManager = (WindowManager) Utils.getSystemService(mContext.getApplicationContext(), Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        // A 1x1 window is enough: the view only needs to be attached to receive screen-state
        // callbacks, and it shows nothing.
        params.width = 1;
        params.height = 1;
        params.format = PixelFormat.TRANSPARENT;
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        // These flags keep the window present over the lock screen and stop it from taking focus
        // or catching touches meant for the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }

    /**
     * The framework calls this on API 16 and up while the view is attached; a listener gets true
     * for SCREEN_STATE_OFF and false for any other state.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        if (onScreenStateChangedListener != null) {
            onScreenStateChangedListener.onChanged(screenState == SCREEN_STATE_OFF);
        }
    }

    /**
     * 屏幕开关状态改变的监听器
     */
    public interface OnScreenStateChangedListener {
        /**
         * Gets true when the reported state is SCREEN_STATE_OFF and false otherwise.
         */
        void onChanged(boolean mIsScreenOff);
    }
}
