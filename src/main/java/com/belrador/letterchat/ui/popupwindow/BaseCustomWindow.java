/*
 * Wraps a PopupWindow whose content view comes from a subclass, and gives callers show, drop-down,
 * hide and dismiss-listener calls on it. The constructor runs init, which first asks
 * getCustomLayout for the root view and then passes that view and the window to initWindowView.
 * Both hooks therefore run before the subclass constructor body and before its field initializers.
 */
package com.belrador.letterchat.ui.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.belrador.letterchat.R;

public abstract class BaseCustomWindow {
    private PopupWindow mWindow;
    private View mClickView;
    private PopupWindow.OnDismissListener mOnDismissListener;
    protected Context mContext;

    public abstract View getCustomLayout();

    public BaseCustomWindow(Context context, View clickView,boolean focusable) {
        mContext = context;
        mClickView = clickView;
        init(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT,focusable);
    }

    public BaseCustomWindow(Context context, View clickView, int width, int height, boolean focusable) {
        mContext = context;
        mClickView = clickView;
        init(width, height, focusable);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    /**
     * A null clickView falls back to the view given at construction.
     */
    public void show(View clickView, int gravity, int x, int y) {
        View targetView = clickView == null ? mClickView : clickView;
        mWindow.showAtLocation(targetView, gravity, x, y);
    }

    public void popupWindowUpdate() {
        mWindow.update();
    }

    public void showAsDropDown(View clickView, int offsetX, int offsetY) {
        View targetView = clickView == null ? mClickView : clickView;
        mWindow.showAsDropDown(targetView, offsetX, offsetY);
    }

    /**
     * Dismissing only while showing makes repeated hide calls harmless.
     */
    public void hide() {
        if (mWindow.isShowing()) {
            mWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    protected void init(int width, int height, boolean focusable) {
        View windowRootView = getCustomLayout();
        mWindow = new PopupWindow(windowRootView, width, height, focusable);
        // With a background set and outside touch enabled, a touch outside the window closes it.
        mWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.transparent_dark_80)));
        mWindow.setAnimationStyle(R.style.popup_window_anim);
        mWindow.setTouchable(true);
        mWindow.setOutsideTouchable(true);
        // The window keeps this one fixed listener and forwards to mOnDismissListener, so a
        // listener set or replaced after construction still hears dismissals; with none set,
        // nothing happens.
        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss();
                }
            }
        });
        initWindowView(windowRootView, mWindow);//内容布局
    }

    protected abstract void initWindowView(View windowRootView, PopupWindow popupWindow);
}
