/*
 * Callback receiving a clicked list item and its adapter position.
 */
package com.common.widgets.recycler.nrw.listener;

/**
 * @description 条目点击
 */
public interface OnItemClickListener<T> {
    void onItemClick(T item, int position);
}
