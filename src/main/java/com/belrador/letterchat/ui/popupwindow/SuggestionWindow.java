/*
 * Shows contact search suggestions in a popup under a text field, with each row a
 * SearchResultLayout bound to one ContactItemViewModel. Row taps go to a single
 * View.OnClickListener set by the caller, not to the option click listener.
 */
package com.belrador.letterchat.ui.popupwindow;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import com.belrador.letterchat.R;
import com.belrador.letterchat.ui.activities.contact.search.ContactItemViewModel;
import com.belrador.letterchat.ui.activities.contact.search.SearchResultLayout;

public class SuggestionWindow extends BaseOptionWindow<ContactItemViewModel> {

    public SuggestionWindow(Context context, View clickView, BaseAdapter adapter, boolean focusable) {
        super(context, clickView, adapter, focusable);
    }

    public SuggestionWindow(Context context, View clickView, BaseAdapter adapter, int width, int height, boolean focusable) {
        super(context, clickView, adapter, width, height, focusable);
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
        // Stays non-focusable, so the text field under it keeps focus and the keyboard stays
        // usable while suggestions show.
        popupWindow.setFocusable(false);
        // Lets the popup work alongside the soft keyboard even though it is not focusable.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
    }

    private View.OnClickListener itemListener;

    public void setOnClickListener(View.OnClickListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    protected View fullItemView(ContactItemViewModel selectedItem, ContactItemViewModel item, View convertView, int position) {
        // A recycled row is already a SearchResultLayout, so it is only rebound, not rebuilt.
        if (convertView == null)
            convertView = new SearchResultLayout(mContext);
        ((SearchResultLayout) convertView).bindView(item);
        // The tag carries the row's contact, so the shared listener can read it back from the
        // clicked view with getTag.
        convertView.setTag(item);
        // Rows are rebound on every redraw, so a listener set later reaches each row when it is
        // next drawn.
        convertView.setOnClickListener(itemListener);
        convertView.setBackgroundResource(R.color.color_w);
        return convertView;
    }
}
