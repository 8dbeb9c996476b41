package com.common.widgets.recycler.nrw;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.widgets.recycler.R;
import com.common.widgets.recycler.wrapper.AbsRecyclerAdapter;

/**
 * @description 可多选的 ViewHolder
 */
public abstract class CheckedHolder<T> extends BaseViewHolder<T> {

    /**
     * Null when the row was not built with getCheckedView; such rows show no check icon.
     */
    private ImageView checkedView;
    private View contentView;

    public CheckedHolder(View itemView) {
        super(itemView);
        initCheckedView();
    }

    public CheckedHolder(View itemView, AbsRecyclerAdapter adapter) {
        super(itemView, adapter);
        initCheckedView();
    }

    private void initCheckedView() {
        checkedView = (ImageView) itemView.findViewById(R.id.layout_multi_recycler_check);
        LinearLayout content = (LinearLayout) itemView.findViewById(R.id.layout_multi_recycler_content);
        if (content != null && content.getChildCount() > 0) {
            contentView = content.getChildAt(0);
        } else {
            contentView = itemView;
        }
    }

    public static View getCheckedView(ViewGroup parent, int layoutId) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return getCheckedView(parent, view);
    }

    /**
     * Wraps the row in the shared layout holding the check icon; the row goes into its content
     * container and the returned view is the wrapper.
     */
    public static View getCheckedView(ViewGroup parent, View view) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_mutili_check_recycler_base, parent, false);
        LinearLayout content = (LinearLayout) itemView.findViewById(R.id.layout_multi_recycler_content);
        content.addView(view);
        return itemView;
    }

    /**
     * The row given to getCheckedView, or itemView itself when the row has no wrapper.
     */
    public View getItemView() {
        return contentView;
    }

    /**
     * Outside checkable mode the icon takes no space.
     */
    void setCheckedState(boolean checkable, boolean checked) {
        if (checkedView == null) {
            return;
        }
        if (checkable) {
            checkedView.setVisibility(View.VISIBLE);
            checkedView.setImageResource(checked ? R.mipmap.icon_recycler_select_checked : R.mipmap.icon_recycler_select_default);
        } else {
            checkedView.setVisibility(View.GONE);
        }
    }
}
