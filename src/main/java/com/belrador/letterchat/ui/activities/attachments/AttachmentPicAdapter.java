/*
 * Grid adapter that shows each item of the inherited attachment list as a thumbnail cell. Each
 * item is read as an AttachmentFileFragment.FileItemState, and its item's thumbNail is handed to
 * ImageCache together with a loading image and an error image.
 */
package com.belrador.letterchat.ui.activities.attachments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.lib.imagecache.ImageCache;
import com.belrador.letterchat.R;

/**
 * Thumbnail grid of picture attachments: the attachment list's items, each shown as its thumbnail.
 */
public class AttachmentPicAdapter extends AttachmentAdapter {

    public AttachmentPicAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is, and only a new cell is inflated; the image below is
        // set again in both cases, so a reused cell never keeps an old thumbnail.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_attachments_grid_pic, parent, false);
        }
        ImageView imgPic = (ImageView) convertView.findViewById(R.id.view_item_attachments_grid_pic_img);
        AttachmentFileFragment.FileItemState state = (AttachmentFileFragment.FileItemState) getItem(position);
        ImageCache.setImageView(imgPic, state.item.thumbNail, R.mipmap.ic_attachment_default_pic_loading, R.mipmap.ic_attachment_default_pic_error);
        return convertView;
    }
}
