/*
 * Draws a rounded bar anchored at the right edge that widens leftward from a 30 dp circle to 164
 * dp with centred text, and shrinks back. The animators feed a StretchModel whose width is used as
 * the bar's left x coordinate, and onDraw repaints from it on each invalidate. The first draw
 * records the right edge and starts expanding if autoExpand is set. After that, moveAnimation
 * drives expand and collapse, choosing the direction from state.
 */
package com.belrador.letterchat.ui.activities.thread.important.view.stretch;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.belrador.letterchat.utils.UIUtils;

/**
 * Description：The expandable bar of the important mails, drawing the rounded background and the text
 */

public class StretchView extends View {
    /**
     * 0 before any animation, 1 while expanding, -1 once expanded, 2 while collapsing and -2 once
     * collapsed, as set by the animator listeners.
     */
    private int state = 0;
    private Paint mPaint;//The background
    private Paint textPaint;
    private String text = "";
    private boolean isEmpty = false;
    private boolean autoExpand = false;
    private Paint.FontMetricsInt fontMetrics;
    private StretchModel scaleModel;
    private RectF originLocation;
    /**
     * Right edge captured on the first draw; every animation endpoint is measured from it, and it
     * is 0 until then.
     */
    private int right;

    public StretchView(Context context) {
        this(context, null);
    }

    public StretchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StretchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#ffffbc00"));
        mPaint.setAntiAlias(true);
        //The text paint.
        textPaint = new Paint();
        textPaint.setTextSize(UIUtils.dip2px(13));
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.SANS_SERIF);
        // Cached once for the baseline calculation in onDraw; the metrics depend on the text size
        // set just above.
        fontMetrics = textPaint.getFontMetricsInt();

    }

    public void setEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
        invalidate();
    }

    public void setAutoExpand(boolean expand) {
        this.autoExpand = expand;
    }

    private void startOutAnimation() {
        // Collapsing moves the left edge from 164 dp to 30 dp left of the right edge; alpha stays
        // 0 at both ends.
        StretchModel startPoint = new StretchModel(right - UIUtils.dip2px(164), 0);
        StretchModel endPoint = new StretchModel(right - UIUtils.dip2px(30), 0);

        ValueAnimator firstAnim = ValueAnimator.ofObject(new StretchEvaluator(), startPoint, endPoint);
        firstAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scaleModel = (StretchModel) animation.getAnimatedValue();
                invalidate();
            }
        });
        firstAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                state = 2;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The text is cleared only after collapsing ends, so it stays drawn while the bar
                // shrinks.
                text = "";
                state = -2;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                state = -2;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        firstAnim.setDuration(200);
        firstAnim.setInterpolator(new AccelerateInterpolator());
        firstAnim.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (scaleModel == null) {
            right = getRight();
            // Width here is the bar's left x, starting as a 30 by 30 dp square whose 15 dp corner
            // radius makes it a circle.
            scaleModel = new StretchModel(right - UIUtils.dip2px(30), 255);
            originLocation = new RectF(right - UIUtils.dip2px(30), 0, right, UIUtils.dip2px(30));
            canvas.drawRoundRect(originLocation, UIUtils.dip2px(15), UIUtils.dip2px(15), mPaint);
            if (autoExpand) {
                startInAnimation();
            }

        } else {
            // Only the left edge follows the animation; top, right and bottom keep their
            // first-draw values.
            originLocation.left = scaleModel.getWidth();
            canvas.drawRoundRect(originLocation, UIUtils.dip2px(15), UIUtils.dip2px(15), mPaint);
            // Centres the text vertically: for a 30 px tall rect with metrics top -24 and bottom
            // 6, the baseline is (30 - 6 + 24) / 2 = 24.
            int baseline = (int) ((originLocation.bottom + originLocation.top - fontMetrics.bottom - fontMetrics.top) / 2);
            if (!isEmpty) {
                canvas.drawText(text, originLocation.centerX() - UIUtils.dip2px(7), baseline, textPaint);
            } else {
                canvas.drawText("", originLocation.centerX() - UIUtils.dip2px(7), baseline, textPaint);
            }
        }
    }

    public void moveAnimation() {
        // States 1 and 2 match no case, so calls during an animation are ignored; 0 and -2 expand
        // and -1 collapses.
        switch (state) {
            case 0:
                startInAnimation();
                break;
            case -1:
                startOutAnimation();
                break;
            case -2:
                startInAnimation();
                break;
        }
    }

    private void startInAnimation() {
        // Expanding moves the left edge from 30 dp to 164 dp left of the right edge over 200 ms,
        // accelerating.
        StretchModel startPoint = new StretchModel(right - UIUtils.dip2px(30), 0);
        StretchModel endPoint = new StretchModel(right - UIUtils.dip2px(164), 0);
        ValueAnimator firstAnim = ValueAnimator.ofObject(new StretchEvaluator(), startPoint, endPoint);
        firstAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scaleModel = (StretchModel) animation.getAnimatedValue();
                invalidate();
            }
        });
        firstAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The text is set as expansion begins, so it appears while the bar is still
                // growing.
                text = "Important Emails";
                state = 1;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                state = -1;

            }

            @Override
            public void onAnimationCancel(Animator animator) {
                state = -1;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        firstAnim.setDuration(200);
        firstAnim.setInterpolator(new AccelerateInterpolator());
        firstAnim.start();
    }
}
