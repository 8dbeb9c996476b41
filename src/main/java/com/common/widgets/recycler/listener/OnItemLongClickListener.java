package com.common.widgets.recycler.listener;

/**
 * @description 条目长按
 */
public interface OnItemLongClickListener {
    /**
     * Receives the long-pressed row's position; returning true consumes the long press.
     */
    boolean onItemLongClick(int position);
}
