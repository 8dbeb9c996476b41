package com.belrador.letterchat.ui.activities.photobrowser;

/**
 * What a zoomable photo view offers its screen.
 */
public interface IPhotoView {

    /**
     * How many zoom steps a double tap walks through before it goes back to the fitted size.
     */
    enum DoubleTapScaleCount {
        // fitted -> medium -> fitted
        SCALE_ONE_COUNT,
        // fitted -> medium -> maximum -> fitted
        SCALE_TWO_COUNT
    }

    void setDoubleScaleCount(DoubleTapScaleCount count);

    void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener);
}
