/*
 * Shows a speaker-mode notice whose tip text and icon are chosen once, when the view is built,
 * from the common setting's speaker mode. Callers attach their own handler to the done label
 * through setOnDoneClickListener.
 */
package com.belrador.letterchat.ui.activities.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.application.AppContext;

public class VoiceModeView extends FrameLayout {
    TextView txtDone;

    public VoiceModeView(Context context) {
        this(context, null);
    }

    public VoiceModeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The setting is read only here, so the view keeps the text and icon it had when built even if
     * speaker mode changes later.
     */
    public VoiceModeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.view_speaker_mode, this);
        TextView txtTips = (TextView) findViewById(R.id.view_speaker_mode_txt_tips);
        txtDone = (TextView) findViewById(R.id.view_speaker_mode_txt_done);
        ImageView imgIcon = (ImageView) findViewById(R.id.view_speaker_mode_img);
        if(AppContext.getInstance().commonSetting.getSpeakerMode()) {
            txtTips.setText(getResources().getString(R.string.others_Speaker_Mode_On));
            imgIcon.setImageResource(R.mipmap.speaker_on);
        } else {
            imgIcon.setImageResource(R.mipmap.speaker_off);
            txtTips.setText(getResources().getString(R.string.message_Speaker_Mode_Off));
        }
    }

    /**
     * Sets the done label's click handler, replacing any handler set before.
     */
    public void setOnDoneClickListener(OnClickListener onDoneClickListener){
        txtDone.setOnClickListener(onDoneClickListener);
    }
}
