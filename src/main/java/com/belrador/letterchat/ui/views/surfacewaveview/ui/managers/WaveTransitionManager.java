package com.belrador.letterchat.ui.views.surfacewaveview.ui.managers;

import com.belrador.letterchat.ui.views.surfacewaveview.ui.SurfaceWaveView;

/**
 * The drawing thread of a SurfaceWaveView: about 60 frames a second it moves the waves on and
 * lets the water rise or fall smoothly towards the depth last set on the view.
 */
public class WaveTransitionManager {

    private static final long FRAME_MS = 16;
    private static final float PHASE_STEP = 0.08f;
    // Share of the remaining distance to the target depth covered per frame.
    private static final float DEPTH_EASING = 0.05f;

    private final SurfaceWaveView mWaveView;
    private volatile boolean mRunning;
    private Thread mThread;

    public WaveTransitionManager(SurfaceWaveView waveView) {
        mWaveView = waveView;
    }

    /**
     * Starts the thread; a second call while it runs does nothing.
     */
    public synchronized void startThread() {
        if (mThread != null) {
            return;
        }
        mRunning = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                float phase = 0f;
                float depth = 0f;
                while (mRunning) {
                    if (mWaveView.isDrawing) {
                        depth += (mWaveView.getWaterDepth() - depth) * DEPTH_EASING;
                        phase += PHASE_STEP;
                        if (phase > 2 * Math.PI) {
                            phase -= 2 * Math.PI;
                        }
                        mWaveView.drawFrame(depth, phase);
                    }
                    try {
                        Thread.sleep(FRAME_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "WaveTransition");
        mThread.start();
    }

    /**
     * Ends the thread; it may finish the frame it is drawing.
     */
    public synchronized void stopThread() {
        mRunning = false;
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }
}
