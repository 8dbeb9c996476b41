/*
 * Provides a hold-to-talk record button. Pressing starts a ChatBarVoiceRecorder under a screen-dim
 * wake lock, and dragging above the button's top edge asks the tips listener for a cancel hint.
 * Releasing either discards the clip, or stops it and reports the file path and length through
 * EaseVoiceRecorderCallback. The recorder's handler messages and ticks are forwarded to
 * OnRecorderTipViewListener. The tips listener and the callback are expected to be set before the
 * button or the close image is used.
 */
package com.belrador.letterchat.ui.views.chatbar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.common.lib.utils.DipPixUtil;
import com.belrador.letterchat.R;

public class ChatBarVoiceRecorderView extends RelativeLayout {

    protected LayoutInflater inflater;
    protected Context context;
    /**
     * The no-argument constructor binds it to the Looper of the thread that builds the view. Each
     * message passes msg.what plus DipPixUtil.dip2px(context, 30) to onRecording.
     */
    protected Handler micImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            recorderTipViewListener.onRecording(msg.what + DipPixUtil.dip2px(getContext(), 30));
        }
    };
    protected ChatBarVoiceRecorder voiceRecorder;
    protected PowerManager.WakeLock wakeLock;
    private String account;

    private Button btnRecord;
    private ImageView imgClose;
    private EaseVoiceRecorderCallback recorderCallback;
    public ChatBarVoiceRecorderTipsView.OnRecorderTipViewListener recorderTipViewListener;

    public ChatBarVoiceRecorderView(Context context) {
        super(context);
        init(context);
    }

    public ChatBarVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setChatBarVoiceRecorderTipsViewListener(ChatBarVoiceRecorderTipsView.OnRecorderTipViewListener listener) {
        this.recorderTipViewListener = listener;
    }

    public ChatBarVoiceRecorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_voice_recorder,this);
        btnRecord = (Button) findViewById(R.id.view_voice_recorder_img_record);
        imgClose = (ImageView) findViewById(R.id.view_voice_recorder_img_close);
        // startRecording acquires this lock. stopRecoding, discardRecording and a failed start
        // each check isHeld first, so a second release is skipped.
        wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "chat");


        // Returns false whatever the handler decides, so the Button's own touch handling still
        // runs after this listener.
        btnRecord.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onPressToSpeakBtnTouch(v, event);
                return false;
            }
        });
        // The close image is hidden while recording, so this fires only while idle.
        imgClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                recorderCallback.closeRecordingMode();

            }
        });

        // At time-up the clip is reported as complete with the recorder's length before the tips
        // listener hears onTimesUp.
        voiceRecorder = new ChatBarVoiceRecorder(micImageHandler, new ChatBarVoiceRecorder.VoiceRecorderTickingListener() {
            @Override
            public void onTicking(int seconds) {
                recorderTipViewListener.onCounting(seconds);
            }

            @Override
            public void onTimesUp(int timeLength) {
                if (recorderCallback != null) {
                    recorderCallback.onVoiceRecordComplete(getVoiceFilePath(), timeLength);

                }
                recorderTipViewListener.onTimesUp();

            }
        });
    }

    public interface EaseVoiceRecorderCallback {
        /**
         * on voice record complete
         *
         * @param voiceFilePath
         * @param voiceTimeLength
         */
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);

        void closeRecordingMode();
    }

    /**
     * set the callback for recording events
     */
    public void onPressToSpeakBtnTouch(EaseVoiceRecorderCallback recorderCallback) {

        this.recorderCallback = recorderCallback;
    }

    public void setAccount(String account) {
        this.account = account;
        voiceRecorder.setAccount(account);
    }

    /**
     * Coordinates are relative to the button, so getY() below 0 means the finger is above its top
     * edge. For example, y = -15 asks for the cancel hint on MOVE and discards on UP, while y = 40
     * keeps the normal tips and on UP stops and sends. Any other action, such as ACTION_CANCEL,
     * discards.
     */
    private boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
        boolean touched = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                try {
                    v.setPressed(true);
                    startRecording();
                } catch (Exception e) {
                    v.setPressed(false);
                }
                touched = true;
                break;
            case MotionEvent.ACTION_MOVE: {
                if (recorderTipViewListener != null) {
                    if (event.getY() < 0) {
                        recorderTipViewListener.onReleaseToCancel();
                    } else {
                        recorderTipViewListener.onNormal();
                    }
                }
                touched = true;
                break;
            }
            case MotionEvent.ACTION_UP:
                v.setPressed(false);

                if (event.getY() < 0) {
                    discardRecording();

                } else {
                    // stop recording
                    try {
                        // Only a length above 0 counts as success. A length of 0 or less, or an
                        // exception, is reported as too short, and no file is passed on.
                        int length = stopRecoding();
                        if (length > 0) {
                            if (recorderCallback != null) {
                                recorderCallback.onVoiceRecordComplete(getVoiceFilePath(), length);
                            }
                        } else {
                            recorderTipViewListener.tooShort();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        recorderTipViewListener.tooShort();
                    }
                }

                touched = true;
                break;
            default:
                discardRecording();
                touched = false;
                break;
        }
        return touched;
    }

    /**
     * start recording to the file
     */
    public void startRecording() {
        // When isSdcardExist reports false, nothing has been acquired or started, so this early
        // return needs no cleanup.
        if (!ChatBarCommonUtils.isSdcardExist()) {
            Toast.makeText(context, R.string.Send_voice_need_sdcard_support, Toast.LENGTH_SHORT).show();
            return;
        }
        try {

            // The lock stays held while recording; stop, discard or a failure here releases it.
            wakeLock.acquire();
            // The tips switch to recording before the recorder starts, so a failed start below
            // must be undone by discarding the clip and releasing the lock.
            recorderTipViewListener.onStartRecording();

            voiceRecorder.startRecording(context);
            setWorkingRecordBtn();
        } catch (Exception e) {
            e.printStackTrace();
            if (voiceRecorder != null)
                voiceRecorder.discardRecording();
            if (wakeLock.isHeld())
                wakeLock.release();
            Toast.makeText(context, R.string.recoding_fail, Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Hides the close image during recording so the mode cannot be closed mid-clip.
     */
    private void setWorkingRecordBtn() {
        imgClose.setVisibility(GONE);
        btnRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg_a_circle_90));
        btnRecord.setTextColor(getResources().getColor(R.color.color_w));
    }

    private void setNormalRecordBtn() {
        imgClose.setVisibility(VISIBLE);
        btnRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg_stroke_blue_2));
        btnRecord.setTextColor(getResources().getColor(R.color.color_a));
    }

    /**
     * discard the current recording
     *
     */
    public void discardRecording() {
        // Releases the lock and restores the button even when nothing is recording. The clip is
        // discarded and onStopRecording is sent only if the recorder reports it is recording, so
        // repeated calls do not notify again. Exceptions are swallowed.
        if (wakeLock.isHeld())
            wakeLock.release();
        try {
            // stop recording
            setNormalRecordBtn();
            if (voiceRecorder.isRecording()) {
                voiceRecorder.discardRecording();
                recorderTipViewListener.onStopRecording();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Resets the button and tips before stopping, then returns the recorder's length; the UP
     * branch treats a length that is not positive as too short.
     */
    public int stopRecoding() {
        setNormalRecordBtn();
        recorderTipViewListener.onStopRecording();
        if (wakeLock.isHeld())
            wakeLock.release();
        return voiceRecorder.stopRecoding();
    }

    /**
     * Both completion paths read it right after the recording ends.
     */
    public String getVoiceFilePath() {
        return voiceRecorder.getVoiceFilePath();
    }

    public String getVoiceFileName() {
        return voiceRecorder.getVoiceFileName();
    }

    public boolean isRecording() {
        return voiceRecorder.isRecording();
    }
}
