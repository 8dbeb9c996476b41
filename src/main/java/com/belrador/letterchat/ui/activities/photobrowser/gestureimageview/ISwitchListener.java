/*
 * Callbacks for switching to the left or to the right.
 */
package com.belrador.letterchat.ui.activities.photobrowser.gestureimageview;

public interface ISwitchListener {
    void switchToLeft();
    void switchToRight();
}
