/*
 * An image view that flips between a checked and an unchecked image on each click and reports the
 * new state to a listener. The image follows the status field through setResID, called after every
 * state or resource change, and the listener gets the anchor view when one is set, else this view.
 */
package com.belrador.letterchat.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.belrador.letterchat.R;

public class ToggleView extends ImageView {

    public int checkedResId = R.mipmap.radio_button_checked;
    public int uncheckedResId = R.mipmap.radio_button_unchecked;


    public ToggleView(Context context) {
        super(context);
        init();
    }

    public ToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToggleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private View anchorView;
    private OnToggleCheckedListener listener;

    /**
     * The field initialisers run before this, so the first image is the unchecked one.
     */
    public void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click always toggles and notifies the listener.
                setChecked(!status);
            }
        });
        setResID();
    }

    public void setChecked(boolean status) {
        setChecked(status, true);
    }

    /**
     * Passing notifyEvent false updates the image without calling the listener, for setting state
     * from code.
     */
    public void setChecked(boolean status, boolean notifyEvent) {
        this.status = status;
        setResID();

        if (notifyEvent && listener != null) {
            listener.onChecked(this.anchorView == null ? this : anchorView, this.status);
        }
    }

    private void setResID() {
        if (status) {
            setImageResource(checkedResId);
        } else {
            setImageResource(uncheckedResId);
        }
    }

    private boolean status = false;

    public boolean isChecked() {
        return status;
    }

    /**
     * Redraws at once, so the new images apply to the current state.
     */
    public void setResource(int checked, int unchecked) {
        checkedResId = checked;
        uncheckedResId = unchecked;
        setResID();
    }

    public void setAnchorView(View anchor) {
        this.anchorView = anchor;
    }

    public void setOnToggleCheckedListener(OnToggleCheckedListener l) {
        this.listener = l;
    }


    public interface OnToggleCheckedListener {
        void onChecked(View anchor, boolean checked);
    }
}
