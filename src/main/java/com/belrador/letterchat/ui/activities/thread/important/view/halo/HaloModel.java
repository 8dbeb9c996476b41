package com.belrador.letterchat.ui.activities.thread.important.view.halo;

/**
 * One frame of the halo: the radius of a ring, in pixels.
 */
public class HaloModel {
    private float radius;

    public HaloModel(float radius) {
        this.radius = radius;
    }

    public float getRadius() {
        return radius;
    }
}
