package com.belrador.letterchat.ui.views.surfacewaveview.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Water filling the view from the bottom, drawn as two moving sine waves on a transparent
 * surface. Frames are drawn by a separate thread (WaveTransitionManager) through drawFrame, and
 * only while isDrawing is true, that is while the surface exists.
 */
public class SurfaceWaveView extends SurfaceView implements SurfaceHolder.Callback {

    private static final int FRONT_COLOR = Color.argb(0x99, 0x47, 0x92, 0xFF);
    private static final int BACK_COLOR = Color.argb(0x55, 0x47, 0x92, 0xFF);

    /**
     * True while the surface can be drawn on; cleared when it goes away or the owner stops.
     */
    public volatile boolean isDrawing;

    private volatile float mWaterDepth;
    private final float mAmplitude;
    private final Paint mFrontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public SurfaceWaveView(Context context) {
        this(context, null);
    }

    public SurfaceWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mAmplitude = 8 * density;
        mFrontPaint.setStyle(Paint.Style.FILL);
        mFrontPaint.setColor(FRONT_COLOR);
        mBackPaint.setStyle(Paint.Style.FILL);
        mBackPaint.setColor(BACK_COLOR);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
    }

    /**
     * Height of the water above the bottom edge, in dp.
     */
    public void setWaterDepth(int depthDp) {
        mWaterDepth = depthDp * getResources().getDisplayMetrics().density;
    }

    /**
     * The target water height in pixels.
     */
    public float getWaterDepth() {
        return mWaterDepth;
    }

    /**
     * Draws one frame with the water at depth pixels; phase (radians) shifts the waves sideways.
     */
    public void drawFrame(float depth, float phase) {
        SurfaceHolder holder = getHolder();
        synchronized (holder) {
            if (!isDrawing) {
                return;
            }
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                int width = canvas.getWidth();
                int height = canvas.getHeight();
                float level = height - depth;
                drawWave(canvas, mBackPaint, width, height, level, phase + (float) Math.PI / 2);
                drawWave(canvas, mFrontPaint, width, height, level, phase);
            } finally {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    private void drawWave(Canvas canvas, Paint paint, int width, int height, float level, float phase) {
        mPath.reset();
        mPath.moveTo(0, height);
        // One full wave across the width.
        double k = 2 * Math.PI / Math.max(1, width);
        for (int x = 0; x <= width; x += 4) {
            float y = level + (float) (mAmplitude * Math.sin(k * x + phase));
            mPath.lineTo(x, y);
        }
        mPath.lineTo(width, level + (float) (mAmplitude * Math.sin(k * width + phase)));
        mPath.lineTo(width, height);
        mPath.close();
        canvas.drawPath(mPath, paint);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (holder) {
            isDrawing = true;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Waits for a frame being drawn, so the surface is not used after this returns.
        synchronized (holder) {
            isDrawing = false;
        }
    }
}
