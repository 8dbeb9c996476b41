/*
 * Interpolates a HaloModel's radius linearly for ValueAnimator.ofObject and returns a new model
 * for each frame.
 */
package com.belrador.letterchat.ui.activities.thread.important.view.halo;

import android.animation.TypeEvaluator;

public class HaloEvaluator implements TypeEvaluator {
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        HaloModel startModel = (HaloModel) startValue;
        HaloModel endModel = (HaloModel) endValue;
        // For example, fraction 0.25 from radius 0 to 30 gives 7.5.
        float radius = startModel.getRadius() + (endModel.getRadius() - startModel.getRadius()) * fraction;
        HaloModel haloModel = new HaloModel(radius);
        return haloModel;
    }
}
