package com.common.widgets.recycler.nrw;

import android.content.Context;
import android.support.annotation.IntDef;
import android.view.View;
import android.view.ViewGroup;

import com.common.widgets.recycler.wrapper.AbsCheckedRecyclerAdapter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * @description 可单选/多选的 RecyclerAdapter
 */
public abstract class BaseCheckedRecyclerAdapter<T, H extends BaseViewHolder> extends BaseRecyclerAdapter<T, H> {

    /**
     * Single mode keeps one item checked per tap; multiple mode toggles each tapped item.
     */
    public static final int TYPE_SINGLE = AbsCheckedRecyclerAdapter.TYPE_SINGLE;
    public static final int TYPE_MULTIPLE = AbsCheckedRecyclerAdapter.TYPE_MULTIPLE;

    @IntDef({TYPE_SINGLE, TYPE_MULTIPLE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CheckedType {
    }

    /**
     * The wrapper package's checked adapter keeps the checkable state and the selection; the rows
     * are this adapter's own holders, so it makes none.
     */
    private final AbsCheckedRecyclerAdapter<T, AbsCheckedRecyclerAdapter.BaseCheckedViewHolder> selection;
    private int type = TYPE_SINGLE;
    private OnCheckedListener<T> checkedListener;

    public BaseCheckedRecyclerAdapter(Context context) {
        super(context);
        selection = new AbsCheckedRecyclerAdapter<T, AbsCheckedRecyclerAdapter.BaseCheckedViewHolder>(context) {
            @Override
            public int getLayoutId(int viewType) {
                return 0;
            }

            @Override
            public AbsCheckedRecyclerAdapter.BaseCheckedViewHolder getViewHolder(ViewGroup parent, View itemView, int viewType) {
                return null;
            }

            @Override
            public void bindView(AbsCheckedRecyclerAdapter.BaseCheckedViewHolder holder, T bean, int position) {
            }
        };
    }

    public void setType(@CheckedType int type) {
        this.type = type;
    }

    /**
     * Any toggle drops the whole selection and rebinds every row, so check icons appear or vanish.
     */
    public void setCheckable(boolean checkable) {
        selection.setCheckable(checkable);
        notifyDataSetChanged();
    }

    public boolean isCheckable() {
        return selection.isCheckable();
    }

    /**
     * The selection itself, in the order items were checked.
     */
    public List<T> getCheckedList() {
        return selection.getCheckedList();
    }

    /**
     * The contents are copied in; no row is redrawn, so callers notify themselves.
     */
    public void setCheckedList(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        getCheckedList().clear();
        getCheckedList().addAll(copy);
    }

    /**
     * Checks or unchecks one item from outside and redraws its row. No OnCheckedListener call is
     * made, since the caller already knows about the change.
     */
    public void setChecked(T item, boolean checked) {
        if (checked) {
            if (!getCheckedList().contains(item)) {
                getCheckedList().add(item);
            }
        } else {
            getCheckedList().remove(item);
        }
        int index = mList.indexOf(item);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    public void setOnCheckedListener(OnCheckedListener<T> l) {
        this.checkedListener = l;
    }

    @Override
    public void onBindViewHolder(H holder, int position) {
        bindChatViewHolder(holder, position);
    }

    /**
     * The plain binding plus the check icon; subclasses that bind more call this first.
     */
    public void bindChatViewHolder(H holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof CheckedHolder) {
            ((CheckedHolder) holder).setCheckedState(isCheckable(), isCheckable() && getCheckedList().contains(getItem(position)));
        }
    }

    /**
     * While checkable a tap changes the selection instead of reaching the item-click listener;
     * long presses still go through.
     */
    @Override
    protected void onItemClicked(int position) {
        if (!isCheckable()) {
            super.onItemClicked(position);
            return;
        }
        T item = getItem(position);
        // Membership uses equals(), so equal items share one checked state.
        if (type == TYPE_MULTIPLE) {
            boolean isAdd = !getCheckedList().remove(item);
            if (isAdd) {
                getCheckedList().add(item);
            }
            notifyItemChanged(position);
            if (checkedListener != null) {
                checkedListener.onMultipleChecked(getCheckedList(), item, isAdd);
            }
        } else {
            // Single mode rebinds every row so the previously checked row loses its icon.
            selection.setChecked(item);
            notifyDataSetChanged();
            if (checkedListener != null) {
                checkedListener.onChecked(item);
            }
        }
    }

    /**
     * onCheckedLimit is for adapters that cap the selection; this one sets no cap, so it never
     * fires.
     */
    public interface OnCheckedListener<T> extends AbsCheckedRecyclerAdapter.OnCheckedListener<T> {
    }
}
