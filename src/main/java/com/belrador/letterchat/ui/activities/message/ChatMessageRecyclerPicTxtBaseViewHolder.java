/*
 * Caches the views a picture, attachment, link or text message row needs: the attachment, link and
 * picture views, a check-detail text, and one top view per section. The lookups run once in the
 * constructor, after the base holder has set its own fields, so subclasses read fields when
 * binding instead of searching the view tree each time. findViewById returns null for an id the
 * inflated layout lacks, so a row layout that omits a section leaves that field null.
 */
package com.belrador.letterchat.ui.activities.message;

import android.view.View;
import android.widget.TextView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.ui.views.messagelist.AttachmentView;
import com.belrador.letterchat.ui.views.messagelist.LinkView;
import com.belrador.letterchat.ui.views.messagelist.PictureView;

public class ChatMessageRecyclerPicTxtBaseViewHolder extends ChatMessageBaseRecyclerViewHolder {
    protected AttachmentView attachmentView;
    protected TextView txtCheckDetail;
    protected LinkView linkView;
    protected View viewPicTop,viewAttachTop,viewLinkTop;
    protected PictureView pictureView;

    public ChatMessageRecyclerPicTxtBaseViewHolder(View itemView) {
        super(itemView);
        attachmentView = (AttachmentView) itemView.findViewById(R.id.message_item_ll_content_ll_attachmentContainer_attachmentView);
        txtCheckDetail = (TextView) itemView.findViewById(R.id.message_item_send_txt_checkDetail);
        linkView = (LinkView) itemView.findViewById(R.id.message_item_ll_content_ll_attachmentContainer_linkView);
        viewPicTop = itemView.findViewById(R.id.message_item_ll_content_ll_top);
        viewAttachTop = itemView.findViewById(R.id.message_item_ll_content_attachTop);
        viewLinkTop = itemView.findViewById(R.id.message_item_ll_content_linkTop);
        pictureView = (PictureView) itemView.findViewById(R.id.message_item_ll_content_ll_pictureView);
    }
}
