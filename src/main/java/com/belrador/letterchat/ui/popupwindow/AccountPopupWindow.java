/*
 * Shows a list of mail accounts in a drop-down popup built on BaseOptionWindow, which supplies the
 * window, the list and the click handling while this class names the layouts and fills each row.
 * The chosen account is drawn in a different colour. The combined-inbox account shows its name,
 * while every other account shows its mailbox.
 */
package com.belrador.letterchat.ui.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMAllInBoxesAccount;

public class AccountPopupWindow extends BaseOptionWindow<CMAccount> {

    /**
     * No size is passed, so the window fills the width and wraps its height.
     */
    public AccountPopupWindow(Context context, View clickView, BaseAdapter adapter, boolean focusable) {
        super(context, clickView, adapter, focusable);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_window_account_list;
    }

    @Override
    protected int getListViewId() {
        return R.id.layout_window_account_list_view;
    }

    @Override
    protected void initWindowView(View windowRootView, PopupWindow popupWindow) {

    }

    @Override
    protected View fullItemView(CMAccount selectedItem, CMAccount item, View convertView, int position) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_window_account_item, null);
        }
        ImageView checkedImg = (ImageView) convertView.findViewById(R.id.layout_window_account_checked);
        TextView itemText = (TextView) convertView.findViewById(R.id.layout_window_account_name);
        // Rows match the selection with equals, so a null selection leaves every row in the plain
        // colour.
        if (selectedItem != null && selectedItem.equals(item)) {
            itemText.setTextColor(mContext.getResources().getColor(R.color.color_a));
        } else {
            itemText.setTextColor(mContext.getResources().getColor(R.color.color_g1));
        }
        if (item instanceof CMAllInBoxesAccount) {
            itemText.setText(item.name);
        } else
            itemText.setText(item.mailbox);
        return convertView;
    }
}
