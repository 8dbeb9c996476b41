package com.common.widgets.recycler.nrw;

/**
 * @description 列表条目
 */
public interface IRecyclerItem {
    /**
     * The view type adapters use to pick a holder, so every kind of row needs its own value.
     */
    int getRecyclerItemType();
}
