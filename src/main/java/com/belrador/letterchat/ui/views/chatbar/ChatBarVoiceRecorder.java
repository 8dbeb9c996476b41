package com.belrador.letterchat.ui.views.chatbar;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

/**
 * Records one AMR voice clip at a time into the account's voice folder. While it records, every
 * 100 ms the mic level goes to the handler as msg.what (0 to 30 dp in pixels) and the time left,
 * in tenths of a second, goes to the ticking listener; after 60 seconds the clip is stopped and
 * handed over through onTimesUp.
 */
public class ChatBarVoiceRecorder {

    private static final int TICK_MS = 100;
    // 60 seconds in ticks
    private static final int MAX_TICKS = 600;
    private static final int MAX_AMPLITUDE = 32767;

    private MediaRecorder recorder;
    private boolean isRecording = false;
    private long startTime;
    private String voiceFilePath = null;
    private String voiceFileName = null;
    private File file;
    private String account;
    private int maxLevel;

    private final Handler handler;
    private final VoiceRecorderTickingListener tickingListener;
    private final Handler tickHandler = new Handler(Looper.getMainLooper());

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isRecording || recorder == null) {
                return;
            }
            int level;
            try {
                level = recorder.getMaxAmplitude() * maxLevel / MAX_AMPLITUDE;
            } catch (RuntimeException e) {
                level = 0;
            }
            handler.sendEmptyMessage(level);

            int ticks = (int) ((SystemClock.elapsedRealtime() - startTime) / TICK_MS);
            int left = MAX_TICKS - ticks;
            if (left > 0) {
                tickingListener.onTicking(left);
                tickHandler.postDelayed(this, TICK_MS);
            } else {
                tickingListener.onTimesUp(stopRecoding());
            }
        }
    };

    public ChatBarVoiceRecorder(Handler handler, VoiceRecorderTickingListener tickingListener) {
        this.handler = handler;
        this.tickingListener = tickingListener;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Starts a new clip and returns its path. A failure leaves nothing recording and is thrown.
     */
    public String startRecording(Context appContext) throws IOException {
        discardRecording();
        maxLevel = (int) (30 * appContext.getResources().getDisplayMetrics().density + 0.5f);
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioChannels(1);
            recorder.setAudioSamplingRate(8000);
            voiceFileName = System.currentTimeMillis() + ".amr";
            file = new File(ChatBarPathUtil.getInstance(appContext, account).getVoicePath(), voiceFileName);
            voiceFilePath = file.getAbsolutePath();
            recorder.setOutputFile(voiceFilePath);
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            discardRecording();
            throw e;
        } catch (RuntimeException e) {
            discardRecording();
            throw e;
        }
        isRecording = true;
        startTime = SystemClock.elapsedRealtime();
        tickHandler.postDelayed(tickRunnable, TICK_MS);
        return voiceFilePath;
    }

    /**
     * Stops and deletes the clip being recorded; safe to call when idle.
     */
    public void discardRecording() {
        tickHandler.removeCallbacks(tickRunnable);
        isRecording = false;
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // nothing was recorded yet
            }
            recorder.release();
            recorder = null;
        }
        if (file != null && file.exists() && !file.isDirectory()) {
            file.delete();
        }
        file = null;
    }

    /**
     * Ends the clip and returns its length in whole seconds. Zero means nothing usable: the clip
     * was under a second, failed, or nothing was recording; such a clip is deleted.
     */
    public int stopRecoding() {
        tickHandler.removeCallbacks(tickRunnable);
        if (recorder == null) {
            return 0;
        }
        isRecording = false;
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            stopped = false;
        }
        recorder.release();
        recorder = null;

        int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        if (!stopped || file == null || !file.exists() || file.length() == 0 || seconds <= 0) {
            if (file != null && file.exists()) {
                file.delete();
            }
            file = null;
            return 0;
        }
        // The finished clip is the caller's now; a later discard must not delete it.
        file = null;
        return seconds;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public String getVoiceFilePath() {
        return voiceFilePath;
    }

    public String getVoiceFileName() {
        return voiceFileName;
    }

    public interface VoiceRecorderTickingListener {
        /**
         * Time left in tenths of a second: 600 at the start, 100 with ten seconds to go.
         */
        void onTicking(int seconds);

        /**
         * The limit was reached; timeLength is the clip's length in seconds.
         */
        void onTimesUp(int timeLength);
    }
}
