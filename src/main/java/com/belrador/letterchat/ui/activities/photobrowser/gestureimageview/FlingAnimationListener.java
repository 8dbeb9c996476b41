/*
 * Callbacks from FlingAnimation: one displacement per step, then a completion call when the fling
 * stops.
 */
package com.belrador.letterchat.ui.activities.photobrowser.gestureimageview;

public interface FlingAnimationListener {
    void onMove(float x, float y);
    void onComplete();
}
