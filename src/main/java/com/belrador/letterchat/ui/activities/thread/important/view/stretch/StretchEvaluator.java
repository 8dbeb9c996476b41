/*
 * Interpolates a StretchModel's width and alpha linearly for the bar's ValueAnimator, truncating
 * each to int.
 */
package com.belrador.letterchat.ui.activities.thread.important.view.stretch;

import android.animation.TypeEvaluator;

public class StretchEvaluator implements TypeEvaluator {
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        StretchModel startModel = (StretchModel) startValue;
        StretchModel endModel = (StretchModel) endValue;
        // For example, fraction 0.5 from alpha 0 to 255 gives 127.5, truncated to 127.
        int alpha = (int) (startModel.getAlpha() + (endModel.getAlpha() - startModel.getAlpha()) * fraction);
        int width = (int) (startModel.getWidth() + (endModel.getWidth() - startModel.getWidth()) * fraction);
        return new StretchModel(width, alpha);
    }
}
