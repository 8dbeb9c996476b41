/*
 * Lets the user pick several contacts from a ContactListLayout in multiple-selection mode, showing
 * the picks as chips in a horizontal list beside a text field that filters the list. setData
 * stores the full list, with an optional recent item first, and gives the plain models to
 * SearchSupport. Each text change runs a search whose result replaces the list on the UI thread,
 * and an empty query puts the stored list back. Checking a row adds a chip, unchecking removes it,
 * and tapping a chip removes it and unchecks the row.
 */
package com.belrador.letterchat.ui.activities.contact;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.common.lib.ui.BaseFragment;
import com.common.lib.utils.InputMethodUtil;
import com.common.widgets.recycler.nrw.BaseCheckedRecyclerAdapter;
import com.common.widgets.recycler.nrw.BaseRecyclerAdapter;
import com.common.widgets.recycler.nrw.BaseViewHolder;
import com.common.widgets.recycler.nrw.IRecyclerItem;
import com.common.widgets.recycler.nrw.listener.OnItemClickListener;
import com.common.widgets.recycler.wrapper.DynamicLinearLayoutManager;
import com.belrador.letterchat.R;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMContactGroup;
import com.belrador.letterchat.ui.activities.contact.layout.ContactListLayout;
import com.belrador.letterchat.ui.activities.contact.search.ContactItemViewModel;
import com.belrador.letterchat.ui.activities.contact.search.KeyboardSearchListener;
import com.belrador.letterchat.ui.activities.contact.search.SearchSupport;
import com.belrador.letterchat.ui.activities.contact.search.ViewModelConvertUtil;
import com.belrador.letterchat.ui.layout.FlexBoxSearchBoxItem;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchFragment extends BaseFragment implements View.OnClickListener {
    private View searchBoxView;
    private RecyclerView recyclerView;
    /**
     * Chips for the current selection; its items are what getCheckedList hands out.
     */
    private MyAdapter checkedAdapter;
    private EditText editText;
    private String groupName;
    private CMContactGroup group;
    private List<CMAccount> accountList;
    ContactListLayout contactListLayout;
    private TextView hintText;
    /**
     * Full list from the last setData call, put back whenever the query becomes empty.
     */
    List<IRecyclerItem> list;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contact_search;
    }


    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View parentView, Bundle savedInstanceState) {

        searchBoxView = parentView.findViewById(R.id.layout_contact_search_box);
        recyclerView = (RecyclerView) parentView.findViewById(R.id.layout_contact_search_box_list);
        editText = (EditText) parentView.findViewById(R.id.layout_contact_search_box_edit);
        contactListLayout = (ContactListLayout) parentView.findViewById(R.id.layout_group_create_contact_list);
        hintText = (TextView) parentView.findViewById(R.id.layout_group_create_hint);

        // Horizontal orientation lays the chips out in one row that scrolls sideways.
        RecyclerView.LayoutManager manager = new DynamicLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        checkedAdapter = new MyAdapter(getContext());
        recyclerView.setAdapter(checkedAdapter);

        searchBoxView.setOnClickListener(this);
    }

    @Override
    public void init(Bundle savedInstanceState) {

        checkedAdapter.setOnItemClickListener(new OnItemClickListener<IRecyclerItem>() {
            @Override
            public void onItemClick(IRecyclerItem item, int position) {
                // Removing the chip and clearing the same item's check in the list keep both views
                // showing one selection.
                ContactItemViewModel mode = (ContactItemViewModel) item;
                checkedAdapter.removeItem(mode);
                contactListLayout.getAdapter().setChecked(item, false);
            }
        });


        contactListLayout.getAdapter().setOnRecentItemClickListener(new OnItemClickListener<CMContact>() {
            @Override
            public void onItemClick(CMContact item, int position) {
                // The recent-contact row toggles: a contact with no matching chip is added and
                // checked, and one already present is removed and unchecked. The match uses equals
                // on a freshly converted model, so it depends on how ContactItemViewModel
                // compares.
                ContactItemViewModel model = ViewModelConvertUtil.convert(item);
                if (!checkedAdapter.getItems().contains(model)) {
                    checkedAdapter.addItems(ViewModelConvertUtil.convert(item));
                    // After addItems the new chip sits at getItemCount() - 1, e.g. index 2 when a
                    // third chip is added, so the row scrolls to show it.
                    recyclerView.smoothScrollToPosition(checkedAdapter.getItemCount() - 1);
                    contactListLayout.getAdapter().setChecked(model, true);
                } else {
                    checkedAdapter.removeItem(model);
                    contactListLayout.getAdapter().setChecked(model, false);
                }
            }
        });

        // multiple selection
        contactListLayout.getAdapter().setType(1);
        contactListLayout.setCheckable(true);
        contactListLayout.setOnCheckedListener(new BaseCheckedRecyclerAdapter.OnCheckedListener<IRecyclerItem>() {
            @Override
            public void onCheckedLimit(IRecyclerItem o) {

            }

            @Override
            public void onChecked(IRecyclerItem o) {

            }

            // Only this callback acts; isAdd tells whether the row was just checked or unchecked,
            // and the chip list follows it.
            @Override
            public void onMultipleChecked(List<IRecyclerItem> list, IRecyclerItem o, boolean isAdd) {
                if (isAdd) {
                    checkedAdapter.addItems(o);
                    recyclerView.smoothScrollToPosition(checkedAdapter.getItemCount() - 1);
                } else {
                    checkedAdapter.removeItem(o);
                }
                // After any pick a typed query is cleared, which fires the TextWatcher and
                // searches the empty text; a query of only spaces counts as empty and is left in
                // place.
                if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                    editText.setText("");
                }
            }
        });

        initSupportSearch();
    }


    /**
     * The recent item, when given, goes first so it heads the list, but the search source receives
     * only modelList. Needs init to have run, since searchSupport is created there.
     */
    public void setData(List<ContactItemViewModel> modelList, IRecyclerItem recentItem) {
        searchSupport.setSourceList(modelList);
        list = new ArrayList<>();
        if (recentItem != null) {
            list.add(recentItem);
        }
        list.addAll(modelList);
        contactListLayout.getAdapter().setItems(list);
    }

    /**
     * The selection is exactly the chips currently shown.
     */
    public List<IRecyclerItem> getCheckedList() {
        return checkedAdapter.getItems();
    }

    public void setHintText (String text) {
        hintText.setText(text);
    }

    SearchSupport searchSupport;

    /**
     * Every keystroke, deletion or setText call passes the whole current text to search.
     */
    private void initSupportSearch() {
        searchSupport = new SearchSupport();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchSupport.search(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchSupport.setListener(new KeyboardSearchListener() {
            @Override
            public void onSearchResult(final List<ContactItemViewModel> data, final boolean noResult, final String content) {
                // The result is applied through runOnUiThread because the views below may only be
                // touched on the main thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Non-empty content shows the results flat, without letter headers or side
                        // bar; empty content, e.g. after the user deletes the last character,
                        // brings back the stored full list with letters and side bar.
                        if (!TextUtils.isEmpty(content)) {
                            List<IRecyclerItem> dlist = new ArrayList<>();
                            dlist.addAll(data);
                            contactListLayout.getAdapter().setShownLetter(false);
                            contactListLayout.getAdapter().setItems(dlist);
                            contactListLayout.hideSideBar();
                        }
                        else {
                            contactListLayout.getAdapter().setShownLetter(true);
                            contactListLayout.getAdapter().setItems(list);
                            contactListLayout.showSideBar();
                        }
                    }
                });
            }
        });
    }


    @Override
    public void onClick(View v) {
        // A tap anywhere on the search box focuses the text field and opens the soft keyboard.
        if (v.equals(searchBoxView)) {
            editText.requestFocus();
            InputMethodUtil.showInputMethod(editText);
        }
    }

    /**
     * Builds every chip as a FlexBoxSearchBoxItem; viewType is ignored, so all chips share one
     * look.
     */
    public class MyAdapter extends BaseRecyclerAdapter<IRecyclerItem, BaseViewHolder> {

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
            FlexBoxSearchBoxItem item = new FlexBoxSearchBoxItem(parent.getContext());
            BaseViewHolder holder = new MyHolder(item);
            return holder;
        }
    }


    public static class MyHolder extends BaseViewHolder<ContactItemViewModel> {

        FlexBoxSearchBoxItem emailFlexBoxViewItem;

        public MyHolder(View itemView) {
            super(itemView);

            // The cast holds because getViewHolder always passes a FlexBoxSearchBoxItem.
            emailFlexBoxViewItem = (FlexBoxSearchBoxItem) itemView;
        }

        @Override
        public void onBindView(ContactItemViewModel item, int position) {
            // Every chip gets the same background drawable and text colour; only the name changes.
            emailFlexBoxViewItem.setItemBackground(R.drawable.shape_bg_stroke_blue);
            emailFlexBoxViewItem.setItemText(item.name);
            emailFlexBoxViewItem.setItemTextColor(itemView.getResources().getColor(R.color.color_b));
        }
    }
}
