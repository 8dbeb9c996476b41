/*
 * A hold-to-talk recording bar: it inflates a record button and a keyboard toggle, and drives a
 * ChatBarVoiceRecorder from the button's touch events. Pressing starts recording under a screen
 * wake lock. Dragging above the button switches the tips listener to a release-to-cancel hint, and
 * lifting there discards the recording. Lifting inside the button stops the recording and hands
 * the file path and length to the EaseVoiceRecorderCallback. The recorder's level messages and
 * countdown ticks are forwarded to the tips listener, and reaching the time limit completes the
 * recording as well.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chatmail.resource.view.FontTextView;
import com.common.lib.utils.DipPixUtil;
import com.belrador.letterchat.R;

public class NewChatBarVoiceRecorderView extends RelativeLayout{

	protected Context context;
	protected LayoutInflater inflater;
    private Button txtRecord;
    private FontTextView txtKeyBoard;
    protected ChatBarVoiceRecorder voiceRecorder;
    protected PowerManager.WakeLock wakeLock;
    private EaseVoiceRecorderCallback recorderCallback;

	/**
	 * Receives recording state for the tips overlay: start, stop, level updates, countdown, cancel
	 * hint, time up and too short. startRecording, stopRecoding and both recorder callbacks call
	 * it without a null check, so it has to be set before the first press.
	 */
	public ChatBarVoiceRecorderTipsView.OnRecorderTipViewListener recorderTipViewListener;
	private String account;

	public void setChatBarVoiceRecorderTipsViewListener(ChatBarVoiceRecorderTipsView.OnRecorderTipViewListener listener) {
		this.recorderTipViewListener = listener;
	}


	public NewChatBarVoiceRecorderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public NewChatBarVoiceRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NewChatBarVoiceRecorderView(Context context) {
		super(context);
		init(context);
	}

    /**
     * Shared by all constructors. The wake lock is created here but only acquired in
     * startRecording; SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, while a recording runs.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_voice_recorder_new, this);
		txtRecord = (Button)findViewById(R.id.view_voice_recorder_new_txt_record);
		txtKeyBoard = (FontTextView)findViewById(R.id.view_voice_recorder_new_txt_keyBoard);
        wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "chat");
		// Returning false lets the Button's own touch handling run too. Because a Button is
		// clickable it consumes ACTION_DOWN, which keeps MOVE and UP events coming to this
		// listener. The boolean from onPressToSpeakBtnTouch is ignored.
		txtRecord.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onPressToSpeakBtnTouch(v, event);
				return false;
			}
		});
		txtKeyBoard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				recorderCallback.closeRecordingMode();
			}
		});
		// The recorder posts level updates to micImageHandler and reports each tick and the time
		// limit through this listener.
		voiceRecorder = new ChatBarVoiceRecorder(micImageHandler, new ChatBarVoiceRecorder.VoiceRecorderTickingListener() {
			@Override
			public void onTicking(int seconds) {
				recorderTipViewListener.onCounting(seconds);
			}

			@Override
			public void onTimesUp(int timeLengths) {
				if(recorderCallback != null){
					recorderCallback.onVoiceRecordComplete(getVoiceFilePath(), timeLengths);
				}
				recorderTipViewListener.onTimesUp();
			}
		});
    }

	/**
	 * Despite the name, this only stores the callback that receives finished recordings and
	 * keyboard taps; the touch handling lives in the private overload below.
	 */
	public void onPressToSpeakBtnTouch(EaseVoiceRecorderCallback recorderCallback) {
		this.recorderCallback = recorderCallback;
	}

	public void setAccount(String account) {
		this.account = account;
		voiceRecorder.setAccount(account);
	}

	/**
	 * Created during construction, so it handles messages on the constructing thread's looper.
	 * msg.what carries a value from the recorder, and DipPixUtil.dip2px(getContext(), 30.0F) is
	 * added to it before it reaches onRecording.
	 */
	protected Handler micImageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			recorderTipViewListener.onRecording(msg.what + DipPixUtil.dip2px(getContext(), 30.0F));
		}
	};

    /**
     * Coordinates are relative to the button, so getY() < 0 means the finger is above its top
     * edge. Lifting there discards the recording. Lifting anywhere else stops it: a positive
     * length is reported, while zero or less, or an exception, shows too short. Any other action,
     * such as ACTION_CANCEL, discards.
     */
    private boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
		boolean retValue = true;
		switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
				try {
					v.setPressed(true);
					startRecording();
				} catch (Exception e) {
					v.setPressed(false);
				}
                break;
            case MotionEvent.ACTION_MOVE:
				if (recorderTipViewListener != null) {
					if (event.getY() < 0) {
						recorderTipViewListener.onReleaseToCancel();
					} else {
						recorderTipViewListener.onNormal();
					}
				}

				break;
            case MotionEvent.ACTION_UP:
				v.setPressed(false);
				if (event.getY() < 0) {
					discardRecording();
				} else {
					// stop recording
					try {
						int length = stopRecoding();
						if (length > 0) {
							if (recorderCallback != null)
								recorderCallback.onVoiceRecordComplete(getVoiceFilePath(), length);
						} else {
							recorderTipViewListener.tooShort();
						}
					} catch (Exception e) {
						e.printStackTrace();
						recorderTipViewListener.tooShort();
					}
                    
				}
				break;
            default:
				discardRecording();
				retValue = false;
                break;
		}

		return retValue;
    }

    /**
     * Without external storage a toast is shown and nothing starts. The wake lock is acquired
     * before the recorder starts, so the failure path discards on the recorder, releases the lock
     * if held and shows the failure toast.
     */
    public void startRecording() {
		if (!ChatBarCommonUtils.isSdcardExist()) {
			Toast.makeText(context, R.string.Send_voice_need_sdcard_support, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			wakeLock.acquire();
			recorderTipViewListener.onStartRecording();
			voiceRecorder.startRecording(context);
			setWorkingRecordBtn();
		} catch (Exception e) {
			e.printStackTrace();
			if (voiceRecorder != null)
				voiceRecorder.discardRecording();
			if(wakeLock.isHeld())
				wakeLock.release();
			Toast.makeText(context, R.string.recoding_fail, Toast.LENGTH_SHORT).show();
			return;
		}
    }

	private void setWorkingRecordBtn() {
	}

	private void setNormalRecordBtn() {
	}

    /**
     * The wake lock is released first, so it is freed even if the recorder throws. The tips view
     * is notified only when a recording was running, and exceptions are swallowed.
     */
    public void discardRecording() {
		if(wakeLock.isHeld())
			wakeLock.release();
		try {
			setNormalRecordBtn();
			if (voiceRecorder.isRecording()) {
				voiceRecorder.discardRecording();
				recorderTipViewListener.onStopRecording();
			}
		} catch (Exception e) {
		}
    }

    /**
     * Tells the tips view to stop and drops the wake lock before stopping the recorder, then
     * returns the recorder's length; the touch handler treats zero or less as too short.
     */
    public int stopRecoding() {
		setNormalRecordBtn();
		recorderTipViewListener.onStopRecording();
		if(wakeLock.isHeld())
			wakeLock.release();
		return voiceRecorder.stopRecoding();
    }
    
    public String getVoiceFilePath() {
    	return voiceRecorder.getVoiceFilePath();
    }
    
    public String getVoiceFileName() {
        return voiceRecorder.getVoiceFileName();
    }
    
    public boolean isRecording() {
    	return voiceRecorder.isRecording();
    }

	public interface EaseVoiceRecorderCallback{
		void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
		void closeRecordingMode();
	}
}
