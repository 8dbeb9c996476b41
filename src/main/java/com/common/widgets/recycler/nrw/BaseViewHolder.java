package com.common.widgets.recycler.nrw;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.common.widgets.recycler.wrapper.AbsRecyclerAdapter;

/**
 * @description 列表 ViewHolder
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * For rows shown by the older wrapper adapters; those set the row's click listeners
     * themselves at bind time, so the holder only keeps the view.
     */
    public BaseViewHolder(View itemView, AbsRecyclerAdapter adapter) {
        this(itemView);
    }

    public <K extends View> K findView(int vId) {
        return (K) itemView.findViewById(vId);
    }

    /**
     * Called on every bind with the adapter's item at that position, which may be null for rows
     * such as a load-more footer.
     */
    public abstract void onBindView(T item, int position);
}
