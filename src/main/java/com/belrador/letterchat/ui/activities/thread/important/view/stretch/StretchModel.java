package com.belrador.letterchat.ui.activities.thread.important.view.stretch;

/**
 * One frame of the stretch bar: the left edge of the bar (named width by its callers) and an
 * alpha from 0 to 255.
 */
public class StretchModel {
    private int width;
    private int alpha;

    public StretchModel(int width, int alpha) {
        this.width = width;
        this.alpha = alpha;
    }

    public int getWidth() {
        return width;
    }

    public int getAlpha() {
        return alpha;
    }
}
