package com.belrador.letterchat.ui.activities.thread.item;

import com.common.widgets.recycler.nrw.IRecyclerItem;

/**
 * The load-more footer of the thread list. It carries no data, only its row type.
 */
public class LoadingMoreItem implements IRecyclerItem {

    public static final int TYPE_LOADING_MORE = 4098;

    @Override
    public int getRecyclerItemType() {
        return TYPE_LOADING_MORE;
    }
}
