/*
 * Step contract: update advances a view by an interval and returns whether to continue.
 */
package com.belrador.letterchat.ui.activities.photobrowser.gestureimageview;

public interface Animation {
    boolean update(GestureImageView view, long interval);
}
