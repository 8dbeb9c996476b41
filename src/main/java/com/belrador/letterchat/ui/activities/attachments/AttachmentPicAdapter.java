package com.belrador.letterchat.ui.activities.attachments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.common.lib.imagecache.ImageCache;
import com.belrador.letterchat.R;
import com.belrador.letterchat.ui.activities.attachments.model.AttachmentModel;

import java.util.List;

/**
 * Thumbnail grid of picture attachments. It shows the caller's list itself, so items the caller
 * appends appear on the next notifyDataSetChanged.
 */
public class AttachmentPicAdapter extends BaseAdapter {

    private Context mContext;
    private List<AttachmentModel> mList;

    public AttachmentPicAdapter(Context context) {
        this.mContext = context;
    }

    public void setItems(List<AttachmentModel> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_attachments_grid_pic, parent, false);
        }
        ImageView imgPic = (ImageView) convertView.findViewById(R.id.view_item_attachments_grid_pic_img);
        ImageCache.setImageView(imgPic, mList.get(position).thumbNail, R.mipmap.ic_attachment_default_pic_loading, R.mipmap.ic_attachment_default_pic_error);
        return convertView;
    }
}
