package com.common.widgets.recycler.nrw;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.common.widgets.recycler.nrw.listener.OnItemClickListener;
import com.common.widgets.recycler.nrw.listener.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @description RecyclerAdapter，条目由 BaseViewHolder 绑定
 */
public abstract class BaseRecyclerAdapter<T, H extends BaseViewHolder> extends RecyclerView.Adapter<H> {

    protected Context mContext;
    /**
     * getItems returns this list itself. setItems copies into it, while the item methods below
     * change it in place and notify the changed rows.
     */
    protected List<T> mList = new ArrayList<>();

    private OnItemClickListener<T> mOnItemClickListener;
    private OnItemLongClickListener<T> mOnItemLongClickListener;

    public BaseRecyclerAdapter(Context context) {
        this.mContext = context;
    }

    @SuppressWarnings("unchecked")
    public void setOnItemClickListener(OnItemClickListener<? extends T> l) {
        // a listener typed to a row subclass is set only on adapters whose rows are all of that class;
        // nothing here filters the rows
        this.mOnItemClickListener = (OnItemClickListener<T>) l;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> l) {
        this.mOnItemLongClickListener = l;
    }

    /**
     * A null list empties the adapter.
     */
    public void setItems(List<T> items) {
        mList.clear();
        if (items != null) {
            mList.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setItems(T... items) {
        setItems(items == null ? null : new ArrayList<T>(Arrays.asList(items)));
    }

    public List<T> getItems() {
        return mList;
    }

    public T getItem(int position) {
        return mList.get(position);
    }

    /**
     * Appends to the end of the list.
     */
    public void addItems(T... items) {
        if (items != null && items.length > 0) {
            int start = mList.size();
            mList.addAll(Arrays.asList(items));
            notifyItemRangeInserted(start, items.length);
        }
    }

    public void addItem(T item, int position) {
        mList.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Removes the first item equal to the given one; nothing happens when none is.
     */
    public void removeItem(T item) {
        int index = mList.indexOf(item);
        if (index >= 0) {
            removeItem(index);
        }
    }

    public void removeItem(int position) {
        mList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Puts the given item in place of the equal one in the list and redraws that row.
     */
    public void updateItem(T item) {
        int index = mList.indexOf(item);
        if (index >= 0) {
            mList.set(index, item);
            notifyItemChanged(index);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public abstract H getViewHolder(ViewGroup parent, int viewType);

    @Override
    public H onCreateViewHolder(ViewGroup parent, int viewType) {
        return getViewHolder(parent, viewType);
    }

    /**
     * Click listeners are set before onBindView, so a holder may replace them with its own. They
     * read the holder's current position when the tap comes, not the bind-time one.
     */
    @Override
    public void onBindViewHolder(final H holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    onItemClicked(pos);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                if (mOnItemLongClickListener != null && pos != RecyclerView.NO_POSITION) {
                    return mOnItemLongClickListener.onItemLongClick(getItem(pos), pos);
                }
                return false;
            }
        });

        T item = getItem(position);
        holder.onBindView(item, position);
        if (item instanceof BaseRecyclerItem) {
            ((BaseRecyclerItem) item).onBindViewHolder(holder);
        }
    }

    /**
     * A tap on a row; the checked adapter turns it into a selection change while checkable.
     */
    protected void onItemClicked(int position) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(getItem(position), position);
        }
    }
}
