/*
 * Shows the tip overlay for a hold-to-talk voice recorder. Each public state method sets which of
 * its countdown, cancel, too-short and too-long views are visible. onCounting always stores the
 * latest second count but redraws only while the normal flag is true. onMoveCancel, whenTooShort
 * and timesUp clear that flag so later ticks cannot overwrite their tip, and setMode or setGone
 * set it again.
 */
package com.belrador.letterchat.ui.views.chatbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrador.letterchat.R;

public class ChatBarVoiceRecorderTipsView extends FrameLayout {
    private TextView txtShortTips;

    private TextView txtCountingTips;

    private TextView txtLongTips;
    private TextView txtCancelTips;
    private TextView txtCounting;
    private TextView txtCountingLast10;
    private ImageView imgShort;
    private ImageView imgLong;
    private ImageView imgCancel;
    private VoiceCircleView voiceCircleView;


    /**
     * True while ticks may redraw the countdown; false while a cancel, too-short or too-long tip
     * is showing.
     */
    private boolean normal = true;


    public ChatBarVoiceRecorderTipsView(Context context) {
        this(context, null);
    }

    public ChatBarVoiceRecorderTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatBarVoiceRecorderTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflating with this view as root attaches the children, so the lookups below find them; the
     * state methods use every field without a null check.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_voice_recorder_tips,this);
        txtShortTips = (TextView)findViewById(R.id.view_voice_recorder_tips_txt_tooShort_tip);
        txtCountingTips = (TextView)findViewById(R.id.view_voice_recorder_tips_txt_tips_counting);
        txtLongTips = (TextView)findViewById(R.id.view_voice_recorder_tips_txt_tooLong_tip);
        txtCancelTips = (TextView)findViewById(R.id.view_voice_recorder_tips_txt_cancelTips);
        txtCounting = (TextView)findViewById(R.id.view_voice_recorder_tips_txt_counting);
        txtCountingLast10 = (TextView)findViewById(R.id.view_voice_recorder_tips_txt_counting_last10);
        imgShort = (ImageView) findViewById(R.id.view_voice_recorder_tips_img_tooShort);
        imgLong = (ImageView) findViewById(R.id.view_voice_recorder_tips_img_tooLong);
        imgCancel = (ImageView) findViewById(R.id.view_voice_recorder_tips_img_cancel);
        voiceCircleView = (VoiceCircleView) findViewById(R.id.view_voice_recorder_tips_voiceCircle);

    }

    /**
     * Returns from the cancel tip to counting. With a stored count it redraws at once, e.g.
     * seconds 7 brings back the last-10 counter. With 0, nothing is redrawn until the next
     * onCounting.
     */
    public void setMode() {
        this.normal = true;
        if (seconds != 0) {
            onCounting(seconds);
        }
    }


    /**
     * Recording events for a host to implement and map onto this view's state methods;
     * ChatBarVoiceRecorderView is one caller of them.
     */
    public interface OnRecorderTipViewListener {
        void onStartRecording();
        void onStopRecording();
        void onRecording(int value);
        void onCounting(int countSeconds);
        void onTimesUp();
        void onReleaseToCancel();
        void onNormal();
        void tooShort();
    }

    /**
     * Only forwards the radius; the circle's visibility is still set by the state methods alone.
     */
    public void setVoiceView(int radius) {
        voiceCircleView.setRadius(radius);
    }

    /**
     * Last count given to onCounting, kept even when not drawn; setGone puts it back to 0, which
     * setMode reads as no count.
     */
    private int seconds;
    /**
     * The threshold is strict: 11 uses the normal counter, while 10 and below switch to the
     * last-10 counter.
     */
    public void onCounting(int countSeconds) {
        this.seconds = countSeconds;
        if (normal) {
            if (countSeconds > 10) {
                txtCounting.setText("" + countSeconds);
                onNormalCounting();
            } else {

                txtCountingLast10.setText("" + countSeconds);
                onLast10Counting();
            }
        }
    }



    public void onMoveCancel() {
        this.normal = false;

        voiceCircleView.setVisibility(GONE);
        txtCountingLast10.setVisibility(GONE);
        txtCounting.setVisibility(GONE);
        txtLongTips.setVisibility(GONE);
        txtCountingTips.setVisibility(GONE);

        imgLong.setVisibility(GONE);

        imgCancel.setVisibility(VISIBLE);
        txtCancelTips.setVisibility(VISIBLE);

        imgShort.setVisibility(GONE);
        txtShortTips.setVisibility(GONE);
    }

    /**
     * Only views that are currently GONE are made visible, so one left INVISIBLE stays invisible;
     * every other tip view is hidden.
     */
    private void onNormalCounting() {
        if (voiceCircleView.getVisibility() == GONE) {
            voiceCircleView.setVisibility(VISIBLE);
        }
        if (txtCounting.getVisibility() == GONE) {
            txtCounting.setVisibility(VISIBLE);
        }
        if (txtCountingTips.getVisibility() == GONE) {
            txtCountingTips.setVisibility(VISIBLE);
        }


        txtCountingLast10.setVisibility(GONE);
        txtCancelTips.setVisibility(GONE);
        txtLongTips.setVisibility(GONE);

        imgLong.setVisibility(GONE);

        imgCancel.setVisibility(GONE);

        imgShort.setVisibility(GONE);
        txtShortTips.setVisibility(GONE);
    }

    /**
     * Mirrors onNormalCounting with the last-10 counter in place of the normal one, so the two
     * counters are never shown together.
     */
    private void onLast10Counting() {
        if (voiceCircleView.getVisibility() == GONE) {
            voiceCircleView.setVisibility(VISIBLE);
        }
        if (txtCountingLast10.getVisibility() == GONE) {
            txtCountingLast10.setVisibility(VISIBLE);
        }
        if (txtCountingTips.getVisibility() == GONE) {
            txtCountingTips.setVisibility(VISIBLE);
        }

        txtCounting.setVisibility(GONE);
        txtCancelTips.setVisibility(GONE);
        txtLongTips.setVisibility(GONE);

        imgLong.setVisibility(GONE);

        imgCancel.setVisibility(GONE);

        imgShort.setVisibility(GONE);
        txtShortTips.setVisibility(GONE);
    }


    /**
     * Leaves only the too-short icon and text, and stops ticks from redrawing until setMode or
     * setGone.
     */
    public void whenTooShort() {
        this.normal = false;

        voiceCircleView.setVisibility(GONE);
        txtCountingLast10.setVisibility(GONE);
        txtCounting.setVisibility(GONE);
        txtCancelTips.setVisibility(GONE);
        txtLongTips.setVisibility(GONE);
        txtCountingTips.setVisibility(GONE);

        imgLong.setVisibility(GONE);

        imgCancel.setVisibility(GONE);

        imgShort.setVisibility(VISIBLE);
        txtShortTips.setVisibility(VISIBLE);
    }

    /**
     * Hides every child and clears both the count and the flag, so the next onCounting draws at
     * once and setMode has no stale count.
     */
    public void setGone() {
        this.seconds = 0;
        this.normal = true;

        voiceCircleView.setVisibility(GONE);
        txtCountingLast10.setVisibility(GONE);
        txtCounting.setVisibility(GONE);
        txtCancelTips.setVisibility(GONE);
        txtCountingTips.setVisibility(GONE);

        imgLong.setVisibility(GONE);
        txtLongTips.setVisibility(GONE);

        imgCancel.setVisibility(GONE);

        imgShort.setVisibility(GONE);
        txtShortTips.setVisibility(GONE);
    }


    /**
     * Leaves only the too-long icon and text; clearing normal keeps later ticks from replacing
     * them.
     */
    public void timesUp() {
        this.normal = false;

        voiceCircleView.setVisibility(GONE);
        txtCountingLast10.setVisibility(GONE);
        txtCounting.setVisibility(GONE);
        txtCancelTips.setVisibility(GONE);
        txtCountingTips.setVisibility(GONE);

        imgLong.setVisibility(VISIBLE);
        txtLongTips.setVisibility(VISIBLE);

        imgCancel.setVisibility(GONE);

        imgShort.setVisibility(GONE);
        txtShortTips.setVisibility(GONE);
    }
}
