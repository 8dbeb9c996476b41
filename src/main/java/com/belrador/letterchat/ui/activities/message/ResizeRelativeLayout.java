package com.belrador.letterchat.ui.activities.message;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout that reports each height change, so the screen can react when the soft keyboard
 * opens or closes (the window must resize for the keyboard).
 */
public class ResizeRelativeLayout extends RelativeLayout {

    private OnSoftKeyboardListener mListener;

    public ResizeRelativeLayout(Context context) {
        super(context);
    }

    public ResizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSoftKeyboardListener(OnSoftKeyboardListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (oldh 0) is no keyboard change.
        if (oldh != 0 && h != oldh) {
            notifyChange(this, mListener);
        }
    }

    /**
     * Posted, so the listener may add or remove views after the layout pass has ended.
     */
    static void notifyChange(final android.view.View view, final OnSoftKeyboardListener listener) {
        if (listener == null) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                listener.onSoftKeyboardChange();
            }
        });
    }

    public interface OnSoftKeyboardListener {
        void onSoftKeyboardChange();
    }
}
