/*
 * Base RecyclerView adapter over a list of items; subclasses supply the layout id, the view holder
 * and the binding. Binding tags each row with its position and attaches shared click and
 * long-click handlers. Those handlers read the tag back and pass the position to the item
 * listeners.
 */
package com.common.widgets.recycler.wrapper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.common.widgets.recycler.R;
import com.common.widgets.recycler.listener.OnItemClickListener;
import com.common.widgets.recycler.listener.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @description RecyclerAdapter
 */
public abstract class AbsRecyclerAdapter<T, V extends AbsRecyclerAdapter.BaseViewHolder>
        extends RecyclerView.Adapter<V> {

    protected Context mContext;

    public AbsRecyclerAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Row data. The data methods change it without notifying the adapter, so redraws are left to
     * the caller.
     */
    protected List<T> mList = new ArrayList<>();

    protected OnItemClickListener clickListener;
    protected OnItemLongClickListener longClickListener;

    public void setOnItemClickListener(OnItemClickListener l) {
        this.clickListener = l;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener l) {
        this.longClickListener = l;
    }

    /**
     * Clears first, then appends through addData, which ignores null.
     */
    public void setData(List<T> list) {
        this.mList.clear();
        addData(list);
    }

    public void setData(T... models) {
        this.mList.clear();
        addData(models);
    }

    public List<T> getData() {
        return mList;
    }

    public void addData(List<T> list) {
        if (list != null) {
            mList.addAll(list);
        }
    }

    public void addData(T... models) {
        if (models != null) {
            mList.addAll(Arrays.asList(models));
        }
    }

    /**
     * Removes by index, not by object, because the argument is an int; an out-of-range position
     * throws IndexOutOfBoundsException.
     */
    public void removeData(int postion) {
        mList.remove(postion);
    }

    public void clearData() {
        mList.clear();
    }

    public T getItem(int postion) {
        return mList.get(postion);
    }

    /**
     * When getLayoutId returns 0 or less, no view is inflated and getViewHolder receives null. It
     * then has to create the row view itself, since a ViewHolder cannot be built without one.
     */
    @Override
    public V onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        int layoutId = getLayoutId(viewType);
        if (layoutId > 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        }
        V holder = getViewHolder(parent, itemView, viewType);
        return holder;
    }

    protected View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                int position = (int) v.getTag(R.id.id_recycler_view_position);
                clickListener.onItemClick(position);
            }
        }
    };

    /**
     * Yields the listener's result, or false without a listener, so the press is not consumed.
     */
    protected View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (longClickListener != null) {
                int position = (int) v.getTag(R.id.id_recycler_view_position);
                return longClickListener.onItemLongClick(position);
            }
            return false;
        }
    };

    @Override
    public void onBindViewHolder(V holder, int position) {
        // Refreshed on every bind because a recycled view can show a different position.
        holder.itemView.setTag(R.id.id_recycler_view_position, position);
        holder.itemView.setOnClickListener(onClickListener);
        holder.itemView.setOnLongClickListener(onLongClickListener);
        // A new touch listener is made on each bind. It returns false, so touches still reach the
        // click and long-click handling.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        bindView(holder, getItem(position), position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public abstract int getLayoutId(int viewType);

    public abstract V getViewHolder(ViewGroup parent, View itemView, int viewType);

    public abstract void bindView(V holder, T bean, int position);

    /**
     * Minimal holder; findView casts the found view to whatever type the caller assigns it to.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public <K extends View> K findView(int vId) {
            return itemView.findViewById(vId);
        }
    }
}
