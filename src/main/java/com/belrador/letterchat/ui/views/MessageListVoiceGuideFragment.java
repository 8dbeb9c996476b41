/*
 * Shows a voice guide overlay over the message list that removes itself on a tap or 2 seconds
 * after its view is created. Both paths remove the fragment through its own FragmentManager with
 * commitAllowingStateLoss, so the removal is not rejected after the host has saved its state.
 */
package com.belrador.letterchat.ui.views;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrador.letterchat.R;

/**
 * @文件名: MessageListVoiceGuideFragment
 * @包名: com.belrador.letterchat.ui.views
 * @描述: 邮件列表的语音指引，点击或2秒后自动移除
 */

public class MessageListVoiceGuideFragment extends Fragment {

    Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            // The delayed runnable may fire after the fragment is no longer attached, for example
            // after a tap has already removed it. In that case the removal is skipped.
            if(isAdded())
                getFragmentManager().beginTransaction().remove(MessageListVoiceGuideFragment.this).commitAllowingStateLoss();
        }
    };
    /**
     * Created during field initialization, so it posts to the looper of the thread that constructs
     * the fragment, normally the main thread.
     */
    Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout params on the XML root are not applied.
        View guideView = inflater.inflate(R.layout.guideview_message_list_voice, null);
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap path does not cancel the pending dismissRunnable. The isAdded guard in
                // that runnable handles its later firing.
                getFragmentManager().beginTransaction().remove(MessageListVoiceGuideFragment.this).commitAllowingStateLoss();
            }
        });
        // Posted every time onCreateView runs, so a recreated view schedules another 2000 ms
        // timeout.
        handler.postDelayed(dismissRunnable, 2000);
        return guideView;
    }
}
