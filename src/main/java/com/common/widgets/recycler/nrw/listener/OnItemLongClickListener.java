/*
 * Callback receiving a long-pressed list item and its position, returning a boolean.
 */
package com.common.widgets.recycler.nrw.listener;

/**
 * @description 条目长按
 */
public interface OnItemLongClickListener<T> {
    boolean onItemLongClick(T item,int position);
}
