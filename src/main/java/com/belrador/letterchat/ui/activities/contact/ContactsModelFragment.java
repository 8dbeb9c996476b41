/*
 * Shows a list of ContactItemViewModel rows, each drawn by a SearchResultLayout inside a checkable
 * wrapper, with optional checking. init creates the adapter and attaches it, so every public
 * setter and getter here, each of which simply forwards to the adapter, must be called after init.
 * The side bar is found but hidden, so the list shows no letter index.
 */
package com.belrador.letterchat.ui.activities.contact;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.lib.ui.BaseFragment;
import com.common.widgets.recycler.EmptyRecyclerView;
import com.common.widgets.recycler.nrw.BaseCheckedRecyclerAdapter;
import com.common.widgets.recycler.nrw.CheckedHolder;
import com.common.widgets.recycler.nrw.listener.OnItemClickListener;
import com.belrador.letterchat.R;
import com.belrador.letterchat.ui.activities.contact.search.ContactItemViewModel;
import com.belrador.letterchat.ui.activities.contact.search.SearchResultLayout;
import com.belrador.letterchat.ui.layout.WaveSideBar;

import java.util.List;

public class ContactsModelFragment extends BaseFragment {
    protected EmptyRecyclerView recyclerView;
    protected WaveSideBar sideBar;
    protected MyAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contacts_base;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View parentView, Bundle savedInstanceState) {
        recyclerView = (EmptyRecyclerView) parentView.findViewById(R.id.fragment_contacts_list_view);

        sideBar = (WaveSideBar) parentView.findViewById(R.id.fragment_contacts_list_side_bar);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new MyAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        sideBar.setVisibility(View.GONE);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }

    public void setCheckable(boolean checkable) {
        adapter.setCheckable(checkable);
    }

    /**
     * The given models are handed to the adapter as its checked list; getSelectedList reads the
     * adapter's checked list back.
     */
    public void setChecked(List<ContactItemViewModel> contacts) {
        adapter.setCheckedList(contacts);
    }

    public List<ContactItemViewModel> getSelectedList() {
        return adapter.getCheckedList();
    }

    public void setData(List<ContactItemViewModel> contacts) {
        adapter.setItems(contacts);
    }


    /**
     * The int must be one of the adapter's CheckedType constants; ContactSearchFragment, for
     * example, passes 1 for multiple selection to its list's adapter.
     */
    public void setCheckedType(@BaseCheckedRecyclerAdapter.CheckedType int checkedType) {
        adapter.setType(checkedType);
    }

    /**
     * Binds each row by passing the whole view model to SearchResultLayout. The cast assumes
     * getItemView returns the SearchResultLayout that getViewHolder wrapped.
     */
    class ContactsCheckedHolder extends CheckedHolder<ContactItemViewModel> {
        SearchResultLayout searchResultLayout;

        public ContactsCheckedHolder(View itemView) {
            super(itemView);

            searchResultLayout = (SearchResultLayout) getItemView();
        }

        @Override
        public void onBindView(ContactItemViewModel item, int position) {
            searchResultLayout.bindView(item);
        }
    }


    public class MyAdapter extends BaseCheckedRecyclerAdapter<ContactItemViewModel, ContactsCheckedHolder> {

        public MyAdapter(Context context) {
            super(context);
        }


        @Override
        public ContactsCheckedHolder getViewHolder(ViewGroup parent, int viewType) {
            SearchResultLayout layout = new SearchResultLayout(parent.getContext());
            // The SearchResultLayout is wrapped by CheckedHolder.getCheckedView before it becomes
            // the holder's view, which is how rows gain a check state.
            ContactsCheckedHolder holder = new ContactsCheckedHolder(CheckedHolder.getCheckedView(parent, layout));
            return holder;
        }
    }
}
