package com.belrador.letterchat.ui.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Letter index at the right edge of a list. Touching or dragging along it picks the letter under
 * the finger and reports it; while touched, a wave bulges out at the finger, the letters near it
 * move along with it and the picked letter is shown large in a ball.
 */
public class WaveSideBar extends View {

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String index);
    }

    private String[] mIndexItems = new String[0];
    private OnSelectIndexItemListener listener;

    private Paint textPaint;
    private Paint selectedPaint;
    private Paint wavePaint;
    private Paint ballTextPaint;

    private float barWidth;
    private float itemHeight;
    private float waveRadius;
    private float ballRadius;

    private int currentIndex = -1;
    private float touchY;
    private boolean touching;

    public WaveSideBar(Context context) {
        super(context);
        init();
    }

    public WaveSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        barWidth = dp(24);
        itemHeight = dp(18);
        waveRadius = dp(20);
        ballRadius = dp(24);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#969696"));
        textPaint.setTextSize(sp(11));
        textPaint.setTextAlign(Paint.Align.CENTER);

        selectedPaint = new Paint(textPaint);
        selectedPaint.setColor(Color.parseColor("#4792ff"));
        selectedPaint.setFakeBoldText(true);

        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint.setColor(Color.parseColor("#4792ff"));
        wavePaint.setStyle(Paint.Style.FILL);

        ballTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ballTextPaint.setColor(Color.WHITE);
        ballTextPaint.setTextSize(sp(24));
        ballTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The letters to show, top to bottom; none hides the index.
     */
    public void setIndexItems(String... items) {
        mIndexItems = items == null ? new String[0] : items;
        currentIndex = -1;
        touching = false;
        invalidate();
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        this.listener = listener;
    }

    private float getStartY() {
        return (getHeight() - itemHeight * mIndexItems.length) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIndexItems.length == 0) {
            return;
        }
        float centerX = getWidth() - barWidth / 2f;
        float startY = getStartY();

        if (touching) {
            drawWave(canvas);
        }

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baselineOffset = (itemHeight - fm.bottom - fm.top) / 2f;
        for (int i = 0; i < mIndexItems.length; i++) {
            float top = startY + i * itemHeight;
            float x = centerX;
            if (touching) {
                // letters within reach of the wave move left with it, the closer the farther
                float distance = Math.abs(top + itemHeight / 2f - touchY);
                float reach = waveRadius * 3;
                if (distance < reach) {
                    x -= (1 - distance / reach) * waveRadius * 1.5f;
                }
            }
            canvas.drawText(mIndexItems[i], x, top + baselineOffset, i == currentIndex ? selectedPaint : textPaint);
        }

        if (touching && currentIndex >= 0) {
            float ballX = getWidth() - barWidth - waveRadius * 2 - ballRadius * 2;
            canvas.drawCircle(ballX, touchY, ballRadius, wavePaint);
            Paint.FontMetrics bfm = ballTextPaint.getFontMetrics();
            canvas.drawText(mIndexItems[currentIndex], ballX, touchY - (bfm.ascent + bfm.descent) / 2f, ballTextPaint);
        }
    }

    /**
     * A bump from the right edge, centred on the finger and three wave radii tall.
     */
    private void drawWave(Canvas canvas) {
        float right = getWidth();
        float peak = right - barWidth - waveRadius;
        float half = waveRadius * 3;
        Path path = new Path();
        path.moveTo(right, touchY - half);
        path.cubicTo(right, touchY - half / 2f, peak, touchY - half / 2f, peak, touchY);
        path.cubicTo(peak, touchY + half / 2f, right, touchY + half / 2f, right, touchY + half);
        path.close();
        int alpha = wavePaint.getAlpha();
        wavePaint.setAlpha(60);
        canvas.drawPath(path, wavePaint);
        wavePaint.setAlpha(alpha);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIndexItems.length == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // only the bar itself takes touches; the rest of the view lets them through
                if (event.getX() < getWidth() - barWidth * 2) {
                    return false;
                }
                touching = true;
                select(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                select(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                currentIndex = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void select(float y) {
        float startY = getStartY();
        touchY = Math.max(startY, Math.min(y, startY + itemHeight * mIndexItems.length));
        int index = (int) ((touchY - startY) / itemHeight);
        index = Math.max(0, Math.min(index, mIndexItems.length - 1));
        if (index != currentIndex) {
            currentIndex = index;
            if (listener != null) {
                listener.onSelectIndexItem(mIndexItems[index]);
            }
        }
        invalidate();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
