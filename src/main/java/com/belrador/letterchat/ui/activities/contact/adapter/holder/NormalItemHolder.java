/*
 * Binds a fixed entry row made of an icon and a label from a NormalItem, using layout_normal_item.
 */
package com.belrador.letterchat.ui.activities.contact.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.widgets.recycler.nrw.BaseViewHolder;
import com.belrador.letterchat.R;
import com.belrador.letterchat.ui.activities.contact.model.NormalItem;

public class NormalItemHolder extends BaseViewHolder<NormalItem> {

    /**
     * The same layout that getNormalItemView inflates, exposed for callers that need the id.
     */
    public static final int layoutId = R.layout.layout_normal_item;
    ImageView iconView;
    TextView nameView;

    public static View getNormalItemView(ViewGroup parent) {
        View normalItemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_normal_item, parent, false);
        return normalItemView;
    }

    public NormalItemHolder(View itemView) {
        super(itemView);
        iconView = (ImageView) itemView.findViewById(R.id.layout_normal_item_icon);
        nameView = (TextView) itemView.findViewById(R.id.layout_normal_item_name);
    }

    @Override
    public void onBindView(NormalItem item, int position) {
        // drawableResId must be a valid drawable resource id, since it is passed straight to
        // setImageResource.
        iconView.setImageResource(item.drawableResId);
        nameView.setText(item.name);
    }
}
