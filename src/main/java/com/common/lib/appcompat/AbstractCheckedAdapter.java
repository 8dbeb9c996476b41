package com.common.lib.appcompat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选ListAdapter. Every row is the subclass layout inside the shared check row layout, as the
 * checked recycler adapter does it. While checkable the check icon shows and a tap on the row
 * changes the selection instead of reaching the list's item click. Type 0 keeps one item checked,
 * type 1 toggles each tapped item.
 */
public abstract class AbstractCheckedAdapter<T> extends BaseAdapter {

    private static final int TYPE_SINGLE = 0;

    private Context mContext;
    private List<T> mList = new ArrayList<T>();
    /**
     * Checked items in the order they were checked; membership uses equals().
     */
    private List<T> mCheckedList = new ArrayList<T>();
    private boolean mCheckable = false;
    private int mType = TYPE_SINGLE;

    public AbstractCheckedAdapter(Context context) {
        mContext = context;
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
        mType = type;
    }

    /**
     * Replaces the rows; checks on items that are gone are dropped. Call notifyDataSetChanged
     * afterwards.
     */
    public void setData(List<T> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        mCheckedList.retainAll(mList);
    }

    public boolean isCheckable() {
        return mCheckable;
    }

    /**
     * Either way the selection starts empty and every row is redrawn.
     */
    public void setCheckable(boolean checkable) {
        mCheckable = checkable;
        mCheckedList.clear();
        notifyDataSetChanged();
    }

    public List<T> getCheckedList() {
        return mCheckedList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View content;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.layout_mutili_check_recycler_base, parent, false);
            LinearLayout container = (LinearLayout) convertView.findViewById(R.id.layout_multi_recycler_content);
            content = inflater.inflate(getLayoutId(getItemViewType(position)), container, false);
            container.addView(content);
            convertView.setTag(content);
        } else {
            content = (View) convertView.getTag();
        }

        final T model = getItem(position);
        initView(position, content, model);

        ImageView checkedView = (ImageView) convertView.findViewById(R.id.layout_multi_recycler_check);
        if (mCheckable) {
            checkedView.setVisibility(View.VISIBLE);
            checkedView.setImageResource(mCheckedList.contains(model)
                    ? R.mipmap.icon_recycler_select_checked : R.mipmap.icon_recycler_select_default);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(model);
                }
            });
        } else {
            // The icon takes no space and taps go back to the list.
            checkedView.setVisibility(View.GONE);
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        }
        return convertView;
    }

    private void toggle(T model) {
        if (mType == TYPE_SINGLE) {
            mCheckedList.clear();
            mCheckedList.add(model);
        } else if (mCheckedList.contains(model)) {
            mCheckedList.remove(model);
        } else {
            mCheckedList.add(model);
        }
        notifyDataSetChanged();
    }
}
