package com.belrador.letterchat.ui.activities.message.layout;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * Status icon that spins while a message is being sent.
 */
public class RotationView extends ImageView {

    private ObjectAnimator mAnimator;
    private boolean mSpinning;

    public RotationView(Context context) {
        super(context);
    }

    public RotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * One turn per second until stopAnimator; a second call while spinning does nothing.
     */
    public void startAnimator() {
        mSpinning = true;
        if (mAnimator == null) {
            mAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
            mAnimator.setDuration(1000);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        if (!mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    /**
     * Stops the spin and puts the icon back upright.
     */
    public void stopAnimator() {
        mSpinning = false;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        setRotation(0f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mSpinning) {
            startAnimator();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // No spinning off screen; it resumes when the view comes back.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
