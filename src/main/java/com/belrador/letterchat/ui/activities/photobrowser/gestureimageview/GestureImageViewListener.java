/*
 * Callbacks reporting a position, a scale factor and touch coordinates.
 */
package com.belrador.letterchat.ui.activities.photobrowser.gestureimageview;

public interface GestureImageViewListener {
    void onPosition(float x, float y);
    void onScale(float factor);
    void onTouch(float x, float y);
}
