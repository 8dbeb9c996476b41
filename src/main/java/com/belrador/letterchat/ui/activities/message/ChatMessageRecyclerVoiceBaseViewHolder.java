/*
 * Caches the play and status images of a voice message row, looked up once in the constructor, for
 * subclasses to bind on top of the shared base holder fields.
 */
package com.belrador.letterchat.ui.activities.message;

import android.view.View;
import android.widget.ImageView;

import com.belrador.letterchat.R;

public class ChatMessageRecyclerVoiceBaseViewHolder extends ChatMessageBaseRecyclerViewHolder {
    protected ImageView imgStatus;
    protected ImageView imgPlay;

    public ChatMessageRecyclerVoiceBaseViewHolder(View itemView) {
        super(itemView);
        imgPlay = (ImageView) itemView.findViewById(R.id.message_item_voice_img_play);
        imgStatus = (ImageView) itemView.findViewById(R.id.message_item_img_status);
    }
}
