/*
 * Moves a view with a decaying fling. Each update turns the per-second velocities into a
 * displacement for the elapsed milliseconds and reports it to the listener. It then shrinks both
 * velocities by factor, stopping once either one falls to the threshold.
 */
package com.belrador.letterchat.ui.activities.photobrowser.gestureimageview;

public class FlingAnimation implements Animation {
    private float velocityX;
    private float velocityY;
    private float factor = 0.95f;
    private float threshold = 10f;

    private FlingAnimationListener listener;

    @Override
    public boolean update(GestureImageView view, long interval) {
        // At 1000 per second and a 16 ms interval the step is 16, and the velocity then decays to
        // 950 for the next call.
        float x = (interval / 1000f) * velocityX;
        float y = (interval / 1000f) * velocityY;

        velocityX *= factor;
        velocityY *= factor;

        // Stops once either axis is at or below 10, so a fling with zero Y velocity ends after its
        // first step and update returns false.
        boolean stop = (Math.abs(velocityX) <= threshold || Math.abs(velocityY) <= threshold);

        if (listener != null) {
            listener.onMove(x, y);
            if (stop)
                listener.onComplete();
        }

        return !stop;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }
}
