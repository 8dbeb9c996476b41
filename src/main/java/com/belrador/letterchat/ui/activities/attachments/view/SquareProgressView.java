/*
 * Draws a square progress indicator: a background square of side 2*radius, with radius fixed at
 * 29dp converted to pixels. Over it sits a wedge from the centre whose outer edge runs clockwise
 * round the square as progress rises. setProgress, setBackColor and setProgressColor store their
 * value and invalidate, and onDraw rebuilds the path from scratch each time. Colours come from
 * attributes 0 and 1, with resource defaults.
 */
package com.belrador.letterchat.ui.activities.attachments.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;

import com.common.lib.utils.DipPixUtil;
import com.belrador.letterchat.R;

public class SquareProgressView extends View {
    private Paint mPaint;
    private Paint linePaint;
    private int radius = 0;
    private Path mPath;
    private int progress;
    @ColorInt
    private int backColor;
    @ColorInt
    private int progressColor;

    public SquareProgressView(Context context) {
        this(context, null);
    }

    public SquareProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SquareProgressView);
        backColor = array.getColor(0, context.getResources().getColor(R.color.color_w));
        progressColor = array.getColor(1, context.getResources().getColor(R.color.color_a));
        array.recycle();
        // This fixes the drawn size: the square is always drawn from the top-left corner at
        // 2*radius, whatever the view's measured size.
        radius = DipPixUtil.dip2px(context, 29);
        mPaint = new Paint();
        mPaint.setColor(backColor);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint();
        linePaint.setColor(progressColor);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);

        mPath = new Path();
    }

    public void setBackColor(@ColorInt int backColor) {
        this.backColor = backColor;
        if (mPaint != null) {
            mPaint.setColor(this.backColor);
        }
        invalidate();
    }

    public void setProgressColor(@ColorInt int progressColor) {
        this.progressColor = progressColor;
        if (linePaint != null) {
            linePaint.setColor(this.progressColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The reset stops segments from the previous draw adding to this one.
        mPath.reset();
        canvas.drawRect(0, 0, 2*radius, 2*radius, mPaint);
        // Fill a wedge from the centre, walking the square's edge clockwise from the top middle by progress
        mPath.moveTo(radius, radius);
        mPath.lineTo(radius, 0);
        // Progress is spread over the perimeter: 0-13 covers the top right half-edge, 13-38 the
        // right edge, 38-63 the bottom, 63-88 the left and 88-100 the top left half. Each stage
        // first draws every corner already passed. Values at or below 0 give no visible wedge, and
        // values at or above 100 fill the whole square.
        if (progress <= 0) {
            mPath.lineTo(radius, 0);
        } else if(progress < 13) {
            // Integer arithmetic truncates each step: with a radius of 87 px, radius / 12 is 7, so
            // progress 6 puts the edge point at x = 87 + 42 = 129.
            mPath.lineTo(radius + 0 + radius / 12 * progress, 0);
        } else if(progress == 13) {
            mPath.lineTo(2*radius, 0);
        } else if (progress < 38) {
            mPath.lineTo(2 * radius, 0);
            // Each full edge moves 2*radius / 24 per step; with a radius of 87 that is 174 / 24 =
            // 7, so progress 20 gives y = 7 * 7 = 49.
            mPath.lineTo( 2*radius, 2*radius / 24 * (progress - 13) + 0);
        } else if (progress == 38) {
            mPath.lineTo(2 * radius, 0);
            mPath.lineTo( 2*radius, 2*radius + 0);
        } else if (progress < 63) {
            mPath.lineTo(2 * radius, 0);
            mPath.lineTo( 2*radius, 2*radius + 0);
            mPath.lineTo(2*radius - 2*radius / 24 * (progress - 38), 2*radius);
        } else if (progress == 63) {
            mPath.lineTo(2 * radius, 0);
            mPath.lineTo( 2*radius, 2*radius + 0);
            mPath.lineTo(0, 2*radius);
        } else if (progress < 88) {
            mPath.lineTo(2 * radius, 0);
            mPath.lineTo( 2*radius, 2*radius + 0);
            mPath.lineTo(0, 2*radius);
            mPath.lineTo(0, 2*radius - 2*radius / 24 * (progress - 63));
        } else if (progress == 88) {
            mPath.lineTo(2 * radius, 0);
            mPath.lineTo( 2*radius, 2*radius + 0);
            mPath.lineTo(0, 2*radius);
            mPath.lineTo(0, 0);
        } else if (progress < 100) {
            mPath.lineTo(2 * radius, 0);
            mPath.lineTo( 2*radius, 2*radius + 0);
            mPath.lineTo(0, 2*radius);
            mPath.lineTo(0, 0);
            mPath.lineTo( 2*radius/24*(progress - 88) + 0, 0);
        } else if (progress >= 100) {
            mPath.lineTo(2 * radius, 0);
            mPath.lineTo( 2*radius, 2*radius + 0);
            mPath.lineTo(0, 2*radius);
            mPath.lineTo(0, 0);
            mPath.lineTo(2*radius/2 + 0, 0);
        }

        mPath.close();
        canvas.drawPath(mPath, linePaint);
    }

    /**
     * There is no clamping here; onDraw treats values outside 0-100 as empty or full.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
