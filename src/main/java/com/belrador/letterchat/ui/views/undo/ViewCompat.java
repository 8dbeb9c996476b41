/*
 * Wraps a View so subclasses supply its alpha setting and delayed in and out animations.
 */
package com.belrador.letterchat.ui.views.undo;

import android.view.View;

abstract class ViewCompat {

    final View mView;

    ViewCompat(View view) {
        mView = view;
    }

    abstract void setAlpha(float alpha);

    abstract void animateIn(long startDelay);

    /**
     * The listener is notified through onAnimationEnd when the out animation finishes.
     */
    abstract void animateOut(long startDelay, AnimatorListener listener);

    interface AnimatorListener {

        void onAnimationEnd();
    }
}
