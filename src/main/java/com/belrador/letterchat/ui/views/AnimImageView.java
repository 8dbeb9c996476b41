/*
 * An ImageView that flips itself by animating its own rotation property, each turn taking 200 ms.
 * One animator turns 0° to 180° and the other turns 180° to 360°, which looks the same as 0°. Both
 * are created on first use and reused afterwards. Each has a fixed start value, so a call snaps
 * the view to that angle before turning. Callers alternate the two public methods to get a smooth
 * open and close toggle.
 */
package com.belrador.letterchat.ui.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * @文件名: AnimImageView
 * @包名: com.belrador.letterchat.ui.views
 * @描述: 自定义的ImageView，主要是用于实现旋转180度及转回初始角度的动画的功能
 */
public class AnimImageView extends ImageView {
    /** 顺时针旋转的动画. */
    private ObjectAnimator clockWiseAnimator = null;

    /** 从180度转到360度（回到初始角度）的动画. */
    private ObjectAnimator reverseAnimator = null;

    public AnimImageView(Context context) {
        super(context);
    }

    public AnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 初始化顺时针旋转的动画.
     */
    private void initClockWiseAnimator() {
        if (clockWiseAnimator == null) {
            clockWiseAnimator = new ObjectAnimator();
            // ofFloat on "rotation" drives setRotation on this view, and the explicit 0f start
            // restarts from 0° even if the view is already turned.
            clockWiseAnimator = ObjectAnimator.ofFloat(AnimImageView.this, "rotation", 0f, 180f);
            clockWiseAnimator.setDuration(200);
        }
    }
    private void initReveresAnimator() {
        if (reverseAnimator == null) {
            reverseAnimator = new ObjectAnimator();
            // Starts at 180° rather than from the current angle, so calling this without a
            // previous clockwise turn makes the view jump to 180° first.
            reverseAnimator = ObjectAnimator.ofFloat(AnimImageView.this, "rotation", 180f, 360f);
            reverseAnimator.setDuration(200);
        }
    }

    /**
     * 顺时针转动180度
     */
    public void clockWiseAnimator(){
        // Lazy creation must come before start, because the field is null until the first call.
        initClockWiseAnimator();
        clockWiseAnimator.start();
    }

    /**
     * 再转动180度，回到初始角度.
     */
    public void reverseAnimator(){
        initReveresAnimator();
        reverseAnimator.start();
    }


}
