/*
 * Drives one Animation at a time on this ImageView, one update per display frame. animationStart
 * records the start time and posts mFrameRunnable for the next frame. Each run passes the
 * milliseconds since the previous frame to Animation.update and posts itself again while update
 * returns true. mAnimation and mLastFrameTime are the state the runnable and the start and stop
 * methods share. Detaching from the window stops the animation, so no frame runs on a detached
 * view.
 */
package com.belrador.letterchat.ui.activities.photobrowser.gestureimageview;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that runs one Animation at a time, one update per display frame.
 */
public class GestureImageView extends ImageView {

    private Animation mAnimation;
    private long mLastFrameTime;

    private final Runnable mFrameRunnable = new Runnable() {
        @Override
        public void run() {
            // Copied to a local so the check below can tell whether update replaced mAnimation
            // with another animation.
            Animation animation = mAnimation;
            if (animation == null) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            // On the first frame this is the time since animationStart. For example, frames at
            // 1000 and 1016 ms give 16.
            long interval = now - mLastFrameTime;
            mLastFrameTime = now;
            boolean more = animation.update(GestureImageView.this, interval);
            // The update may have started another animation; only this one is ended here.
            if (mAnimation == animation) {
                if (more) {
                    ViewCompat.postOnAnimation(GestureImageView.this, this);
                } else {
                    mAnimation = null;
                }
            }
        }
    };

    public GestureImageView(Context context) {
        super(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces any running animation.
     */
    public void animationStart(Animation animation) {
        // Stopping first removes a pending post of the same runnable, so a restart never queues it
        // twice and updates only once per frame.
        animationStop();
        mAnimation = animation;
        mLastFrameTime = SystemClock.uptimeMillis();
        ViewCompat.postOnAnimation(this, mFrameRunnable);
    }

    public void animationStop() {
        mAnimation = null;
        removeCallbacks(mFrameRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        animationStop();
        super.onDetachedFromWindow();
    }
}
