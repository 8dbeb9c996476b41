/*
 * Shows the tips around a voice recording: a donut progress, countdown text, counting and cancel
 * hints, and a circle whose radius the caller sets. The normal flag gates the display.
 * onMoveCancel, whenTooShort and timesUp clear it, after which onCounting still records the value
 * but changes nothing on screen until setMode or setGone sets normal again.
 */
package com.belrador.letterchat.ui.views.chatbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.belrador.letterchat.R;

public class NewChatBarVoiceRecorderTipsView extends FrameLayout {
    /**
     * While false, counting updates are stored in seconds but not shown.
     */
    private boolean normal = true;

    private int seconds;

    private DonutProgress                   progress;
    private TextView                        txtCancelTips;
    private TextView                        txtCounting;
    private TextView                        txtCountingTips;
    private VoiceCircleView                 voiceCircleView;

    public NewChatBarVoiceRecorderTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public NewChatBarVoiceRecorderTipsView(Context context) {
        this(context , null);
    }

    public NewChatBarVoiceRecorderTipsView(Context context, AttributeSet attrs) {
        this(context , attrs , 0);
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_voice_recorder_tips_new , this);

        txtCountingTips =
                (TextView) findViewById(R.id.view_voice_recorder_tips_new_txt_tips_counting);
        txtCancelTips = (TextView) findViewById(R.id.view_voice_recorder_tips_new_txt_cancelTips);
        txtCounting =
                (TextView) findViewById(R.id.view_voice_recorder_tips_new_txt_counting);
        voiceCircleView =
                (VoiceCircleView) findViewById(R.id.view_voice_recorder_tips_new_voiceCircle);
        progress =
                (DonutProgress) findViewById(R.id.view_voice_recorder_tips_new_progressView);

    }

    /**
     * 清除移除取消状态
     */
    public void setMode(){
        // Returns to the normal display and replays the last stored count so the hints catch up at
        // once; with seconds at 0, as after setGone, nothing is replayed.
        normal = true ;
        if(seconds!=0)
            onCounting(seconds);
    }




    public void setVoiceView(int radius) {
        voiceCircleView.setRadius(radius);
    }

    /**
     * The value is stored before the normal check so that setMode can replay it. The donut takes
     * the raw value; above 100 only the hints are updated, while at 100 or below txtCounting shows
     * the value divided by 10 with integer division, so 95 shows "9" and 100 shows "10".
     */
    public void onCounting(int seconds) {
        this.seconds = seconds;
        if (!normal)
            return;
        progress.setProgress(seconds);
        if (seconds > 100) {
            onNormalCounting();
        } else {
            txtCounting.setText("" + (seconds / 10));
            // Both branches set the same hint visibilities; only this one updates txtCounting.
            onLast10Counting();
        }
    }

//    ########### 滑动到取消区域，取消录音
    public void onMoveCancel(){
        normal = false ;
        txtCountingTips.setVisibility(GONE);
        txtCancelTips.setVisibility(VISIBLE);
    }

    private void onNormalCounting() {
        if (txtCountingTips.getVisibility() == GONE) {
            txtCountingTips.setVisibility(VISIBLE);
        }
        txtCancelTips.setVisibility(GONE);
    }

    private void onLast10Counting() {
        if (txtCountingTips.getVisibility() == GONE) {
            txtCountingTips.setVisibility(VISIBLE);
        }
        txtCancelTips.setVisibility(GONE);
    }

    public void whenTooShort() {
        normal = false;
        // Uses the same fixed progress value as setGone.
        progress.setProgress(600.0F);
        txtCancelTips.setVisibility(GONE);
        txtCountingTips.setVisibility(GONE);
    }

    /**
     * Full reset: the count goes back to 0 and normal is restored, so a later setMode replays
     * nothing.
     */
    public void setGone() {
        seconds = 0;
        normal = true;
        progress.setProgress(600.0F);
        txtCancelTips.setVisibility(GONE);
        txtCountingTips.setVisibility(GONE);
    }

    public void timesUp() {
        normal = false;
        txtCancelTips.setVisibility(GONE);
        txtCountingTips.setVisibility(GONE);
    }

    public interface OnRecorderTipViewListener{
        void onRecording(int second);
        void onReleaseToCancel();
        void tooShort();
        void onCounting(int second);
        void onNormal();
        void onTimesUp();
        void onStartRecording();
        void onStopRecording();
    }

}
