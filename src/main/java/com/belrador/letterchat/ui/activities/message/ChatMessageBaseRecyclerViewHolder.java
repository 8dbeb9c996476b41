/*
 * Caches the child views of one chat message row so code working with the row can reach them
 * without repeated lookups. The constructor resolves each view by id from the row's layout and
 * keeps it in a protected field that subclasses can use. onBindView is empty here, so this class
 * puts no data into the views.
 */
package com.belrador.letterchat.ui.activities.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.widgets.recycler.nrw.CheckedHolder;
import com.example.emoji_library.EmojiTextView;
import com.belrador.letterchat.R;
import com.belrador.letterchat.ui.layout.PortraitView;
import com.belrador.letterchat.ui.views.messagelist.MessageListModel;

public class ChatMessageBaseRecyclerViewHolder extends CheckedHolder<MessageListModel>{
    protected PortraitView imgAvatar;
    protected ImageView imgFlag, imgAlarm;
    protected TextView txtNickName, txtTimeStamp;
    protected EmojiTextView contentView;
    protected LinearLayout bubble;
    public ChatMessageBaseRecyclerViewHolder(View itemView) {
        super(itemView);
        // Each cast assumes the row's layout uses this widget type for the id; a mismatch throws
        // ClassCastException, and an id missing from the layout leaves the field null.
        contentView = (EmojiTextView) itemView.findViewById(R.id.message_item_txt_text);
        imgAvatar = (PortraitView) itemView.findViewById(R.id.message_item_img_avatar);
        txtNickName = (TextView) itemView.findViewById(R.id.message_item_txt_nickname);
        txtTimeStamp = (TextView) itemView.findViewById(R.id.message_item_txt_timestamp);
        imgFlag = (ImageView) itemView.findViewById(R.id.message_item_img_waif);
        imgAlarm = (ImageView) itemView.findViewById(R.id.message_item_img_alarm);
        bubble = (LinearLayout) itemView.findViewById(R.id.message_item_ll_content);
    }

    @Override
    public void onBindView(MessageListModel item, int position) {

    }

}
