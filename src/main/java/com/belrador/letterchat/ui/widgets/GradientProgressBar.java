/*
 * Draws a pill-shaped progress bar inside the view's padding. setPercent clamps the value and asks
 * for a redraw. onDraw paints the grey track first, then a fill whose gradient spans only the
 * filled part.
 */
package com.belrador.letterchat.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rounded bar filled from the left to the percent set, the fill shading from blue to green.
 */
public class GradientProgressBar extends View {

    private static final int START_COLOR = Color.parseColor("#4792ff");
    private static final int END_COLOR = Color.parseColor("#62dea6");

    private int percent;
    private Paint trackPaint;
    private Paint progressPaint;
    private RectF rect = new RectF();

    public GradientProgressBar(Context context) {
        super(context);
        init();
    }

    public GradientProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(Color.parseColor("#e6e6e6"));
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * 0 to 100; values outside are clamped.
     */
    public void setPercent(int percent) {
        // 150 becomes 100 and -5 becomes 0.
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // Padding that leaves no width or height draws nothing.
        if (right <= left || bottom <= top) {
            return;
        }
        // A corner radius of half the height gives round ends.
        float radius = (bottom - top) / 2f;
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        if (percent > 0) {
            // For example, left 10, width 200 and 25 percent give an end of 10 + 50 = 60.
            float end = left + (right - left) * percent / 100f;
            // The gradient ends where the fill ends, so both colours show at any percent.
            progressPaint.setShader(new LinearGradient(left, 0, end, 0, START_COLOR, END_COLOR, Shader.TileMode.CLAMP));
            // The fill is at least two radii wide, so it stays a full pill. At height 20 and 1
            // percent of 200, the end of 12 is widened to 30.
            rect.set(left, top, Math.max(end, left + 2 * radius), bottom);
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
    }
}
