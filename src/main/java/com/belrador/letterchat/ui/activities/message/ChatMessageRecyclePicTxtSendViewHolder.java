/*
 * Adds one status view to the holder from ChatMessageRecyclerPicTxtBaseViewHolder, looking it up
 * by id once super(itemView) has returned; an id absent from the row's layout leaves it null.
 */
package com.belrador.letterchat.ui.activities.message;

import android.view.View;

import com.belrador.letterchat.R;
import com.belrador.letterchat.ui.activities.message.layout.RotationView;

public class ChatMessageRecyclePicTxtSendViewHolder extends ChatMessageRecyclerPicTxtBaseViewHolder{

    protected RotationView imgStatus;

    public ChatMessageRecyclePicTxtSendViewHolder(View itemView) {
        super(itemView);
        imgStatus = (RotationView) itemView.findViewById(R.id.message_item_img_status);
    }

}
