/*
 * Base RecyclerView adapter that holds a list of items and lets rows be selected in single or
 * multiple mode. Each row is a shared wrapper layout with a check icon, and the subclass layout is
 * placed inside it; subclasses supply the layout id, the view holder and the binding. Binding
 * stores the row position as a view tag, which the click handlers read back to find the item. When
 * checkable is on, row clicks go to the selection handler, which edits checkedList and reports to
 * the OnCheckedListener; otherwise clicks go to the item click and long-click listeners.
 */
package com.common.widgets.recycler.wrapper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.widgets.recycler.R;
import com.common.widgets.recycler.listener.OnItemClickListener;
import com.common.widgets.recycler.listener.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @description 多选RecyclerAdapter
 */
public abstract class AbsCheckedRecyclerAdapter<T, V extends AbsCheckedRecyclerAdapter.BaseCheckedViewHolder>
        extends RecyclerView.Adapter<V> {

    /**
     * Selection modes for setType; the click handler treats any value other than TYPE_MULTIPLE as
     * single selection.
     */
    public static final int TYPE_SINGLE = 0;
    public static final int TYPE_MULTIPLE = 1;

    /**
     * Currently selected items. They are matched against row data with contains and remove, so
     * item equality decides which rows show as checked.
     */
    private List<T> checkedList = new ArrayList<>();
    private boolean checkable = false;
    private int type = TYPE_SINGLE;
    /**
     * Maximum number of checked items in multiple mode. A negative value, the default -1, means no
     * limit, and 0 blocks every new check.
     */
    private int limit = -1;
    /**
     * Receives single picks, multiple-mode toggles and limit refusals; may be null, and every call
     * site checks for that.
     */
    private OnCheckedListener limitListener;

    /**
     * Changing the mode keeps the current selection and does not redraw rows.
     */
    public void setType(int type) {
        this.type = type;
    }

    public boolean hasLimit() {
        return limit >= 0;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Clears the selection and redraws all rows, so each rebind swaps the click listeners and
     * shows or hides the check icon.
     */
    public void setCheckable(boolean isCheck) {
        this.checkable = isCheck;
        checkedList.clear();
        notifyDataSetChanged();
    }

    public boolean isCheckable() {
        return checkable;
    }

    /**
     * Returns the live list, so changes made by the caller alter the selection directly.
     */
    public List<T> getCheckedList() {
        return checkedList;
    }

    /**
     * Allowed only in multiple mode; in single mode it throws an Error. Rows are not redrawn here.
     */
    public void setCheckedList(List<T> list) {
        if (type != TYPE_MULTIPLE) {
            throw new Error("current type is Single");
        }
        this.checkedList.clear();
        this.checkedList.addAll(list);
    }

    /**
     * Replaces the selection with one item in either mode, without notifying the adapter, so rows
     * show it only after a rebind.
     */
    public void setChecked(T item) {
        checkedList.clear();
        checkedList.add(item);
    }

    /**
     * Requires a non-empty selection; with nothing checked, get(0) throws
     * IndexOutOfBoundsException.
     */
    public T getChecked() {
        return checkedList.get(0);
    }

    public void setOnCheckedListener(OnCheckedListener l) {
        this.limitListener = l;
    }

    /**
     * Row click handler used while checkable. It finds the item through the position tag set in
     * onBindViewHolder, and the check icon inside the clicked row.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int postion = (Integer) v.getTag(R.id.id_recycler_view_position);
            T data = getItem(postion);
            ImageView checkedView = v.findViewById(R.id.layout_multi_recycler_check);
            // Multiple mode toggles the item and updates the icon on this row only, with no full
            // redraw.
            if (type == TYPE_MULTIPLE) {
                boolean isAdd = false;
                if (checkedList.contains(data)) {
                    checkedList.remove(data);
                    checkedView.setImageResource(R.mipmap.icon_recycler_select_default);
                } else {
                    // Refuses to add once the limit is reached. With limit 2 and two items
                    // checked, a third click reports onCheckedLimit and returns before adding, so
                    // onMultipleChecked is not called. Unchecking is never blocked.
                    if (hasLimit() && checkedList.size() >= limit) {
                        if (limitListener != null) {
                            limitListener.onCheckedLimit(data);
                        }
                        return;
                    }

                    checkedList.add(data);
                    isAdd = true;
                    checkedView.setImageResource(R.mipmap.icon_recycler_select_checked);
                }
                // Called for both adding and removing; isAdd tells which, and checkedList is
                // passed after the change.
                if (limitListener != null) {
                    limitListener.onMultipleChecked(checkedList, data, isAdd);
                }
            } else {
                // Single mode: the clicked item becomes the only selection, even if it was already
                // selected. Every row is redrawn so the previous row loses its check icon.
                checkedList.clear();
                checkedList.add(data);
                notifyDataSetChanged();
                if (limitListener != null) {
                    limitListener.onChecked(checkedList.get(0));
                }
            }
        }
    };

    protected Context mContext;

    public AbsCheckedRecyclerAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Row data. The data methods below change it without notifying the adapter, so redraws are
     * left to the caller.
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
     * Clears first, then appends through addData, which ignores a null list and leaves the data
     * empty.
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

    /**
     * A null array is ignored; otherwise the items are appended in argument order.
     */
    public void addData(T... models) {
        if (models != null) {
            mList.addAll(Arrays.asList(models));
        }
    }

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
     * Inflates the shared wrapper row, then adds the subclass layout into its content container; a
     * layout id of 0 or less leaves the content empty. getViewHolder receives the wrapper view, so
     * BaseCheckedViewHolder can find the check icon in it.
     */
    @Override
    public V onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_mutili_check_recycler_base, parent, false);
        LinearLayout content = itemView.findViewById(R.id.layout_multi_recycler_content);

        int layoutId = getLayoutId(viewType);
        if (layoutId > 0) {
            content.addView(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        }

        V holder = getViewHolder(parent, itemView, viewType);
        return holder;
    }

    /**
     * Forwards a normal row click with the position stored by onBindViewHolder; nothing happens
     * without a listener.
     */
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
     * Returns the listener's result as the long-click outcome, and false when no listener is set,
     * so the event is not consumed.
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
        final T data = getItem(position);
        // The tag is refreshed on every bind because recycled views are reused for other
        // positions.
        holder.itemView.setTag(R.id.id_recycler_view_position, position);
        if (isCheckable()) {
            holder.itemView.setOnClickListener(listener);
            // In checkable mode long clicks are removed, so a press only toggles the selection.
            holder.itemView.setOnLongClickListener(null);
            holder.checkedView.setVisibility(View.VISIBLE);
            if (checkedList.contains(data)) {
                holder.checkedView.setImageResource(R.mipmap.icon_recycler_select_checked);
            } else {
                holder.checkedView.setImageResource(R.mipmap.icon_recycler_select_default);
            }
        } else {
            holder.itemView.setOnClickListener(onClickListener);
            holder.itemView.setOnLongClickListener(onLongClickListener);
            holder.checkedView.setVisibility(View.GONE);
        }

        // Subclass binding runs in both modes, after the selection state is applied.
        bindView(holder, data, position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public abstract int getLayoutId(int viewType);

    public abstract V getViewHolder(ViewGroup parent, View itemView, int viewType);

    public abstract void bindView(V holder, T bean, int position);

    /**
     * Holder for the wrapper row; checkedView is looked up once, at creation.
     */
    public static class BaseCheckedViewHolder extends RecyclerView.ViewHolder {

        public ImageView checkedView;

        public BaseCheckedViewHolder(View itemView) {
            super(itemView);
            checkedView = itemView.findViewById(R.id.layout_multi_recycler_check);
        }

        /**
         * Generic lookup that casts to the type the caller expects; a wrong type fails with
         * ClassCastException at the call site.
         */
        public <K extends View> K findView(int vId) {
            return itemView.findViewById(vId);
        }
    }

    /**
     * Callbacks from the selection handler: onChecked in single mode, onMultipleChecked for each
     * toggle, and onCheckedLimit when a check is refused.
     */
    public interface OnCheckedListener<T> {

        void onChecked(T item);

        void onMultipleChecked(List<T> checkedList, T item, boolean isAdd);

        void onCheckedLimit(T item);
    }
}
