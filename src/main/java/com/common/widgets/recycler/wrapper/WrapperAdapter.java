package com.common.widgets.recycler.wrapper;

import android.support.v7.widget.RecyclerView;

/**
 * Implemented by adapters that wrap another
 * {@link android.support.v7.widget.RecyclerView.Adapter}.
 */
interface WrapperAdapter {

    /**
     * Gets the wrapped {@link android.support.v7.widget.RecyclerView.Adapter}.
     *
     * @return the wrapped {@link android.support.v7.widget.RecyclerView.Adapter}.
     */
    RecyclerView.Adapter getWrappedAdapter();
}
