/*
 * A single callback receiving an x and y movement offset.
 */
package com.belrador.letterchat.ui.activities.photobrowser.gestureimageview;

public interface MoveAnimationListener {
    void onMove(float x, float y);
}
