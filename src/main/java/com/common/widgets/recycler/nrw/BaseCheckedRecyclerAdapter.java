package com.common.widgets.recycler.nrw;

import android.content.Context;
import android.support.annotation.IntDef;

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
    public static final int TYPE_SINGLE = 0;
    public static final int TYPE_MULTIPLE = 1;

    @IntDef({TYPE_SINGLE, TYPE_MULTIPLE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CheckedType {
    }

    private List<T> checkedList = new ArrayList<>();
    private boolean checkable = false;
    private int type = TYPE_SINGLE;
    private OnCheckedListener<T> checkedListener;

    public BaseCheckedRecyclerAdapter(Context context) {
        super(context);
    }

    public void setType(@CheckedType int type) {
        this.type = type;
    }

    /**
     * Any toggle drops the whole selection and rebinds every row, so check icons appear or vanish.
     */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        checkedList.clear();
        notifyDataSetChanged();
    }

    public boolean isCheckable() {
        return checkable;
    }

    /**
     * The selection itself, in the order items were checked.
     */
    public List<T> getCheckedList() {
        return checkedList;
    }

    /**
     * The contents are copied in; no row is redrawn, so callers notify themselves.
     */
    public void setCheckedList(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        checkedList.clear();
        checkedList.addAll(copy);
    }

    /**
     * Checks or unchecks one item from outside and redraws its row. No OnCheckedListener call is
     * made, since the caller already knows about the change.
     */
    public void setChecked(T item, boolean checked) {
        if (checked) {
            if (!checkedList.contains(item)) {
                checkedList.add(item);
            }
        } else {
            checkedList.remove(item);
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
            ((CheckedHolder) holder).setCheckedState(checkable, checkable && checkedList.contains(getItem(position)));
        }
    }

    /**
     * While checkable a tap changes the selection instead of reaching the item-click listener;
     * long presses still go through.
     */
    @Override
    protected void onItemClicked(int position) {
        if (!checkable) {
            super.onItemClicked(position);
            return;
        }
        T item = getItem(position);
        // Membership uses equals(), so equal items share one checked state.
        if (type == TYPE_MULTIPLE) {
            boolean isAdd;
            if (checkedList.contains(item)) {
                checkedList.remove(item);
                isAdd = false;
            } else {
                checkedList.add(item);
                isAdd = true;
            }
            notifyItemChanged(position);
            if (checkedListener != null) {
                checkedListener.onMultipleChecked(checkedList, item, isAdd);
            }
        } else {
            // Single mode rebinds every row so the previously checked row loses its icon.
            checkedList.clear();
            checkedList.add(item);
            notifyDataSetChanged();
            if (checkedListener != null) {
                checkedListener.onChecked(item);
            }
        }
    }

    public interface OnCheckedListener<T> {

        void onChecked(T item);

        void onMultipleChecked(List<T> checkedList, T item, boolean isAdd);

        /**
         * For adapters that cap the selection; this one sets no cap, so it never fires.
         */
        void onCheckedLimit(T item);
    }
}
