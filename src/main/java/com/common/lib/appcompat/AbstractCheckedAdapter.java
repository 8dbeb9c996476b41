package com.common.lib.appcompat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.common.lib.R;
import com.common.widgets.recycler.wrapper.AbsCheckedRecyclerAdapter;

import java.util.List;

/**
 * 多选ListAdapter. The checked recycler adapter makes, binds and checks the rows: every row is the
 * subclass layout inside the shared check row layout. While checkable the check icon shows and a
 * tap on the row changes the selection instead of reaching the list's item click. Type 0 keeps one
 * item checked, type 1 toggles each tapped item.
 */
public abstract class AbstractCheckedAdapter<T> extends ArrayAdapter<T> {

    /**
     * Makes, binds and checks the rows of this adapter's items and keeps the type and the
     * selection; its changes are passed on to the list.
     */
    private AbsCheckedRecyclerAdapter<T, AbsCheckedRecyclerAdapter.BaseCheckedViewHolder> mRows;

    public AbstractCheckedAdapter(Context context) {
        super(context, 0);
        mRows = new AbsCheckedRecyclerAdapter<T, AbsCheckedRecyclerAdapter.BaseCheckedViewHolder>(context) {
            @Override
            public T getItem(int position) {
                return AbstractCheckedAdapter.this.getItem(position);
            }

            @Override
            public int getLayoutId(int viewType) {
                return AbstractCheckedAdapter.this.getLayoutId(viewType);
            }

            @Override
            public AbsCheckedRecyclerAdapter.BaseCheckedViewHolder getViewHolder(ViewGroup parent, View itemView, int viewType) {
                return new AbsCheckedRecyclerAdapter.BaseCheckedViewHolder(itemView);
            }

            @Override
            public void bindView(AbsCheckedRecyclerAdapter.BaseCheckedViewHolder holder, T bean, int position) {
                LinearLayout content = holder.findView(R.id.layout_multi_recycler_content);
                initView(position, content.getChildAt(0), bean);
            }
        };
        mRows.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Layout of a row of the given view type.
     */
    public abstract int getLayoutId(int viewType);

    /**
     * Binds model to the row's own layout.
     */
    public abstract void initView(int position, View contentView, T model);

    public void setType(int type) {
        mRows.setType(type);
    }

    /**
     * Replaces the rows; checks on items that are gone are dropped.
     */
    public void setData(List<T> list) {
        clear();
        if (list != null) {
            addAll(list);
            getCheckedList().retainAll(list);
        } else {
            getCheckedList().clear();
        }
    }

    public boolean isCheckable() {
        return mRows.isCheckable();
    }

    /**
     * Either way the selection starts empty and every row is redrawn.
     */
    public void setCheckable(boolean checkable) {
        mRows.setCheckable(checkable);
    }

    /**
     * Checked items in the order they were checked; membership uses equals().
     */
    public List<T> getCheckedList() {
        return mRows.getCheckedList();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AbsCheckedRecyclerAdapter.BaseCheckedViewHolder holder;
        if (convertView == null) {
            holder = mRows.onCreateViewHolder(parent, getItemViewType(position));
            holder.itemView.setTag(holder);
        } else {
            holder = (AbsCheckedRecyclerAdapter.BaseCheckedViewHolder) convertView.getTag();
        }
        mRows.onBindViewHolder(holder, position);
        // Long presses go back to the list, and so do taps while the rows are not checkable.
        holder.itemView.setOnLongClickListener(null);
        holder.itemView.setLongClickable(false);
        if (!mRows.isCheckable()) {
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
        }
        return holder.itemView;
    }
}
