/*
 * LinearLayout root that tells a listener, after the layout pass, each time its height changes.
 * The listener type, the posting and the null check all come from
 * ResizeRelativeLayout.notifyChange.
 */
package com.belrador.letterchat.ui.activities.message;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout form of ResizeRelativeLayout: each height change is reported to the same
 * OnSoftKeyboardListener.
 */
public class ResizeLinearLayout extends LinearLayout {

    private ResizeRelativeLayout.OnSoftKeyboardListener mListener;

    public ResizeLinearLayout(Context context) {
        super(context);
    }

    public ResizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSoftKeyboardListener(ResizeRelativeLayout.OnSoftKeyboardListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An old height of 0 marks the first layout rather than a keyboard change, and a change of
        // width alone is not reported.
        if (oldh != 0 && h != oldh) {
            ResizeRelativeLayout.notifyChange(this, mListener);
        }
    }
}
