/*
 * Callbacks for one zoom step with its focus point, and for completion.
 */
package com.belrador.letterchat.ui.activities.photobrowser.gestureimageview;

public interface ZoomAnimationListener {
    void onZoom(float factor, float fx, float fy);
    void onComplete();
}
