package com.common.widgets.recycler.listener;

/**
 * @description 条目点击
 */
public interface OnItemClickListener {
    /**
     * Receives the clicked row's position as it was at bind time. The nrw adapters use
     * nrw.listener.OnItemClickListener instead, which also hands over the item.
     */
    void onItemClick(int position);
}
