/*
 * Draws two filled circles on one centre, with radii growing from 0 to 15 dp each second and
 * repeating forever; the second circle runs 300 ms behind the first. The animators store the
 * current HaloModel in firstModel and nextModel and invalidate, and onDraw paints what is stored.
 * A draw with no firstModel starts both animators itself. startAnim and cancelAnim let the owner
 * restart or stop the pulse.
 */
package com.belrador.letterchat.ui.activities.thread.important.view.halo;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Description：The pulsing halo shown below the important mail's door
 */

public class HaloView extends View {
    private ValueAnimator firstAnim, nextAnim;
    private HaloModel firstModel, nextModel;
    private Paint mPaint;

    public HaloView(Context context) {
        this(context, null);
    }

    public HaloView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HaloView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#60fcff00"));
        mPaint.setAntiAlias(true);
    }

    //Stop animation
    public void cancelAnim() {
        // end() moves the animator to its final value before cancel(), and nulling the field lets
        // startAnim create a fresh one.
        if (firstAnim != null) {
            firstAnim.end();
            firstAnim.cancel();
            firstAnim = null;
        }
        if (nextAnim != null) {
            nextAnim.end();
            nextAnim.cancel();
            nextAnim = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Running rings are stopped and reset so the next draw after re-attaching starts them again.
        if (firstAnim != null) {
            cancelAnim();
            firstModel = null;
        }
        super.onDetachedFromWindow();
    }

    //Start the animation
    public void startAnim() {
        startFirstAnimation();
        startnextAnimation();
    }

    public int dip2px(float dpValue) {
        // Rounds to the nearest pixel: at density 2, 15 dp gives (int)(30 + 0.5) = 30.
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (firstModel == null) {
            firstModel = new HaloModel(0);
            // The centre is half of 30 dp by integer division, e.g. 60 px / 2 = 30 at density 2,
            // so the largest 15 dp circle just fills a 30 dp square.
            canvas.drawCircle(dip2px(30) / 2, dip2px(30) / 2, firstModel.getRadius(), mPaint);

            nextModel = new HaloModel(0);
            canvas.drawCircle(dip2px(30) / 2, dip2px(30) / 2, nextModel.getRadius(), mPaint);

            startFirstAnimation();
            startnextAnimation();
        } else {
            canvas.drawCircle(dip2px(30) / 2, dip2px(30) / 2, firstModel.getRadius(), mPaint);
            // nextModel is still null when startAnim ran before the first draw, until the delayed
            // second animator produces its first value.
            if (nextModel != null) {
                canvas.drawCircle(dip2px(30) / 2, dip2px(30) / 2, nextModel.getRadius(), mPaint);
            }
        }
    }

    private void startFirstAnimation() {

        HaloModel startPoint = new HaloModel(0);
        HaloModel endPoint = new HaloModel(dip2px(15));

        firstAnim = ValueAnimator.ofObject(new HaloEvaluator(), startPoint, endPoint);
        firstAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                firstModel = (HaloModel) animation.getAnimatedValue();
                invalidate();
            }
        });
        // With infinite repeat each cycle restarts from radius 0, so the circle keeps growing and
        // snapping back until cancelAnim ends it.
        firstAnim.setDuration(1000);
        firstAnim.setRepeatCount(ValueAnimator.INFINITE);
        firstAnim.start();
    }

    private void startnextAnimation() {

        HaloModel startPoint = new HaloModel(0);
        HaloModel endPoint = new HaloModel(dip2px(15));

        nextAnim = ValueAnimator.ofObject(new HaloEvaluator(), startPoint, endPoint);
        nextAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                nextModel = (HaloModel) animation.getAnimatedValue();
                invalidate();
            }

        });
        nextAnim.setDuration(1000);
        nextAnim.setRepeatCount(ValueAnimator.INFINITE);
        // The 300 ms delay offsets this circle from the first, so two circles of different sizes
        // overlap for most of each cycle.
        nextAnim.setStartDelay(300);
        nextAnim.start();
    }

}
