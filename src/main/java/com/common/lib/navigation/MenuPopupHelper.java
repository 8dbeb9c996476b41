package com.common.lib.navigation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Drop-down list of a NavBarMenu's non-action items, anchored to the nav bar's "more" item.
 * Disabled items are shown but cannot be clicked.
 */
public class MenuPopupHelper implements MenuPresenter, AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener {

    private Context mContext;
    private View mAnchorView;
    private NavBarMenu mMenu;
    private Callback mCallback;
    private ListPopupWindow mPopup;
    private MenuAdapter mAdapter;

    public MenuPopupHelper(Context context, View anchorView) {
        mContext = context;
        mAnchorView = anchorView;
        mAdapter = new MenuAdapter(context);
    }

    public void setAnchorView(View anchor) {
        mAnchorView = anchor;
    }

    public void setNavBarMenu(NavBarMenu menu) {
        mMenu = menu;
    }

    @Override
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Reads the menu's non-action items again; they are always replaced whole.
     */
    @Override
    public void updateMenuView(boolean cleared) {
        mAdapter.clear();
        if (mMenu != null) {
            mAdapter.addAll(mMenu.getNonActionItems());
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing without an anchor attached to a window or without items.
     */
    public void show() {
        if (mAnchorView == null || mAnchorView.getWindowToken() == null || mAdapter.getCount() == 0) {
            return;
        }
        if (mPopup == null) {
            mPopup = new ListPopupWindow(mContext);
            mPopup.setAdapter(mAdapter);
            mPopup.setOnItemClickListener(this);
            mPopup.setOnDismissListener(this);
            mPopup.setModal(true);
            mPopup.setContentWidth(mContext.getResources().getDisplayMetrics().widthPixels / 2);
        }
        mPopup.setAnchorView(mAnchorView);
        mPopup.show();
    }

    public void dismiss() {
        if (isShowing()) {
            mPopup.dismiss();
        }
    }

    public boolean isShowing() {
        return mPopup != null && mPopup.isShowing();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NavBarMenuItem item = mAdapter.getItem(position);
        if (item != null && item.isEnable() && mCallback != null) {
            mCallback.onClickMenuItem(mMenu, item);
        }
        dismiss();
    }

    @Override
    public void onDismiss() {
        if (mCallback != null) {
            mCallback.onCloseMenu(mMenu, true);
        }
    }

    private static class MenuAdapter extends ArrayAdapter<NavBarMenuItem> {

        MenuAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1, new ArrayList<NavBarMenuItem>());
        }

        @Override
        public boolean isEnabled(int position) {
            return getItem(position).isEnable();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base class would show toString(); the item's title is shown instead.
            TextView view = (TextView) super.getView(position, convertView, parent);
            NavBarMenuItem item = getItem(position);
            view.setText(item.getTitle());
            view.setEnabled(item.isEnable());
            return view;
        }
    }
}
