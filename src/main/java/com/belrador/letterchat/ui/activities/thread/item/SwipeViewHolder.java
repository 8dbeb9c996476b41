/*
 * Holds the views of a list row that sits inside a swipe frame, with a left and a right action
 * area each showing an icon-font label and a description around a central content container. The
 * static getSwipedView helpers build that row: they inflate the item layout, place it inside the
 * frame's content container, and pass the frame to getCheckedView. The constructor looks up the
 * frame's ids, so rows for this holder are expected to come from getSwipedView.
 */
package com.belrador.letterchat.ui.activities.thread.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chatmail.resource.view.FontTextView;
import com.common.widgets.recycler.nrw.CheckedHolder;
import com.belrador.letterchat.R;

public abstract class SwipeViewHolder<T> extends CheckedHolder<T> {

    public FontTextView txtFontLeft;
    public TextView txtDescLeft;
    public FontTextView txtFontRight;
    public TextView txtDescRight;
    public View contentView;
    public LinearLayout flLeft;
    public LinearLayout flRight;

    /**
     * Each lookup targets an id in layout_swiped_item_layout, so itemView must contain that frame.
     */
    public SwipeViewHolder(View itemView) {
        super(itemView);
        txtFontLeft = (FontTextView) findView(R.id.layout_swiped_item_layout_frame_left_txt_font);
        txtDescLeft = (TextView) findView(R.id.layout_swiped_item_layout_frame_left_txt_desc);
        txtFontRight = (FontTextView) findView(R.id.layout_swiped_item_layout_frame_right_txt_font);
        txtDescRight = (TextView) findView(R.id.layout_swiped_item_layout_frame_right_txt_desc);
        contentView = findView(R.id.content);
        flLeft = (LinearLayout) findView(R.id.layout_swiped_item_layout_frame_left);
        flRight = (LinearLayout) findView(R.id.layout_swiped_item_layout_frame_right);
    }

    public static View getSwipedView(ViewGroup parent, int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated without attaching, so the parent only supplies layout params and the view can
        // be added to the frame below.
        View v = inflater.inflate(layoutId, parent, false);
        return getSwipedView(parent, v);
    }

    public static View getSwipedView(ViewGroup parent, View view) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.layout_swiped_item_layout, parent, false);
        // The item view goes inside the frame's content container, between the left and right
        // action areas.
        LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.content);
        linearLayout.addView(view);
        return getCheckedView(parent, v);
    }
}
