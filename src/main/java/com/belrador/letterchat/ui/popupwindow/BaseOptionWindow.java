/*
 * Shows a list of options of type T in a popup anchored to a view, and reports taps to an
 * OnOptionClickListener. Subclasses give the layout and list view ids, may adjust the window in
 * initWindowView, and build each row in fullItemView from the current selection and the item.
 * Callers feed items with setDataList and mark one with setSelectedItem, and each of these calls
 * redraws the rows through the built-in adapter. The constructor runs init, so the subclass hooks
 * run before the subclass's own constructor body.
 */
package com.belrador.letterchat.ui.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belrador.letterchat.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseOptionWindow<T> {
    private PopupWindow mWindow;
    private View mClickView;
    /**
     * Only set when no adapter is passed in; otherwise it stays null.
     */
    private BaseOptionWindow<T>.OptionAdapter mAdapter;
    private OnOptionClickListener mOnOptionClickListener;
    protected Context mContext;
    /**
     * Holds a copy of the caller's items, so later changes to the caller's list do not show until
     * setDataList is called again.
     */
    private List<T> mData = new ArrayList<>();
    private T mSelectedItem;
    private PopupWindow.OnDismissListener mOnDismissListener;

    protected int mSelectColor;//选中的颜色
    protected int mOffsetY = 23;
    protected BaseAdapter mCustomAdapter;

    protected abstract int getLayoutId();

    protected abstract int getListViewId();

    protected abstract void initWindowView(View windowRootView, PopupWindow popupWindow);

    protected abstract View fullItemView(T selectedItem, T item, View convertView, int position);

    public BaseOptionWindow(Context context, View clickView, BaseAdapter adapter, int width, int height, boolean focusable) {
        mContext = context;
        mClickView = clickView;
        mCustomAdapter = adapter;
        init(width, height, focusable);
    }

    public BaseOptionWindow(Context context, View clickView, BaseAdapter adapter, boolean focusable) {
        mContext = context;
        mClickView = clickView;
        mCustomAdapter = adapter;
        init(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, focusable);
    }

    public void setOnOptionClickListener(OnOptionClickListener listener) {
        mOnOptionClickListener = listener;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    /**
     * Only the built-in adapter is refreshed; a passed-in adapter never sees the selection.
     */
    public void setSelectedItem(T t) {
        mSelectedItem = t;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setSelectColor(int colorId) {
        mSelectColor = colorId;
    }

    /**
     * Passing null or an empty list leaves the window with no rows.
     */
    public void setDataList(List<T> list) {
        mData.clear();
        if (list != null && list.size() > 0) {
            mData.addAll(list);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void show(View clickView, int gravity, int x, int y) {
        View targetView = clickView == null ? mClickView : clickView;
        mWindow.showAtLocation(targetView, gravity, x, y);
    }

    public void showAsDropDown(View clickView, int offsetX, int offsetY) {
        View targetView = clickView == null ? mClickView : clickView;
        mWindow.showAsDropDown(targetView, offsetX, offsetY);
    }

    public void hide() {
        if (mWindow.isShowing()) {
            mWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    protected void init(int width, int height, boolean focusable) {
        View windowRootView = LayoutInflater.from(mContext).inflate(getLayoutId(), null);
        ListView lv = (ListView) windowRootView.findViewById(getListViewId());
        // With a passed-in adapter, the list shows only that adapter: no item click listener is
        // attached, and mData, the selection and fullItemView never reach the list.
        if (mCustomAdapter == null) {
            mAdapter = new OptionAdapter();
            lv.setOnItemClickListener(mItemClickListener);
            lv.setAdapter(mAdapter);
        } else
            lv.setAdapter(mCustomAdapter);
        mWindow = new PopupWindow(windowRootView, width, height, focusable);
        mWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.transparent_dark_90)));
        mWindow.setAnimationStyle(R.style.popup_window_anim);
        mWindow.setTouchable(true);
        mWindow.setOutsideTouchable(true);
        // Forwards to whatever mOnDismissListener holds at dismiss time, so the listener can be
        // set after construction.
        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss();
                }
            }
        });
        initWindowView(windowRootView, mWindow);//内容布局
    }

    /**
     * Rows come straight from mData in order, and each row's view is built by the subclass's
     * fullItemView with the current selection.
     */
    private class OptionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public T getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            T item = getItem(position);
            return fullItemView(mSelectedItem, item, convertView, position);
        }
    }

    /**
     * This field is initialized with the other fields before the constructor body runs, so it is
     * already set when init attaches it to the list.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // With no listener set, taps are ignored. Otherwise the item at the tapped position in
            // mData is passed along with that position; for example, tapping the third row gives
            // position 2.
            if (mOnOptionClickListener != null) {
                T item = mAdapter.getItem(position);
                mOnOptionClickListener.onOptionClick(item, position);
            }
        }
    };

}
