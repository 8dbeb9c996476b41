package com.belrador.letterchat.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Bubbles rising through the charging water of the lock screen. start() lets new bubbles rise
 * from the bottom, each at its own size, speed and sideways drift; stop() ends the animation and
 * clears them, so nothing is drawn while the screen is off.
 */
public class BubbleLayout extends FrameLayout {

    private static final long FRAME_DELAY = 30;
    private static final int MAX_BUBBLES = 12;

    private final List<Bubble> bubbles = new ArrayList<>();
    private final Random random = new Random();
    private Paint paint;
    private boolean running;

    public BubbleLayout(Context context) {
        super(context);
        init();
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public void start() {
        if (!running) {
            running = true;
            removeCallbacks(frame);
            post(frame);
        }
    }

    public void stop() {
        running = false;
        removeCallbacks(frame);
        bubbles.clear();
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            removeCallbacks(frame);
            post(frame);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(frame);
    }

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            step();
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    /**
     * Moves every bubble up, drops those past the top and now and then adds a new one.
     */
    private void step() {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        Iterator<Bubble> it = bubbles.iterator();
        while (it.hasNext()) {
            Bubble b = it.next();
            b.y -= b.speed;
            b.x += b.drift;
            if (b.x < b.radius || b.x > width - b.radius) {
                b.drift = -b.drift;
            }
            if (b.y + b.radius < 0) {
                it.remove();
            }
        }
        if (bubbles.size() < MAX_BUBBLES && random.nextInt(10) == 0) {
            Bubble b = new Bubble();
            b.radius = dp(3) + random.nextFloat() * dp(6);
            b.x = b.radius + random.nextFloat() * Math.max(1, width - 2 * b.radius);
            b.y = height + b.radius;
            b.speed = dp(1) + random.nextFloat() * dp(2);
            b.drift = (random.nextFloat() - 0.5f) * dp(1);
            b.alpha = 60 + random.nextInt(100);
            bubbles.add(b);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Bubble b : bubbles) {
            paint.setAlpha(b.alpha);
            canvas.drawCircle(b.x, b.y, b.radius, paint);
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static class Bubble {
        float x;
        float y;
        float radius;
        float speed;
        float drift;
        int alpha;
    }
}
