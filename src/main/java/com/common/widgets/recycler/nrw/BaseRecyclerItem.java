package com.common.widgets.recycler.nrw;

import android.view.View;

/**
 * @description 自带点击处理的列表条目
 */
public abstract class BaseRecyclerItem<H extends BaseViewHolder> implements IRecyclerItem, View.OnClickListener {

    /**
     * The adapter calls this after the holder's own onBindView. The item becomes the row's click
     * handler, so taps go to its onClick instead of the adapter's item-click listener.
     */
    public void onBindViewHolder(H holder) {
        holder.itemView.setOnClickListener(this);
    }
}
