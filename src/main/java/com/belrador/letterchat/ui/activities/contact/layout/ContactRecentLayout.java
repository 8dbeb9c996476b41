/*
 * Shows recently used contacts as a horizontal scrolling strip. setData hands the contacts to the
 * adapter and hides the whole view when there are none. In init a default click handler opens the
 * tapped contact's detail page through ContactGuide. The inner adapter inflates one item layout
 * per contact, and its view holder binds the portrait and the name.
 */
package com.belrador.letterchat.ui.activities.contact.layout;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.widgets.recycler.nrw.BaseRecyclerAdapter;
import com.common.widgets.recycler.nrw.BaseViewHolder;
import com.common.widgets.recycler.nrw.listener.OnItemClickListener;
import com.common.widgets.recycler.wrapper.DynamicLinearLayoutManager;
import com.belrador.letterchat.R;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.ui.activities.contact.ContactGuide;
import com.belrador.letterchat.ui.layout.PortraitView;

import java.util.List;

public class ContactRecentLayout extends LinearLayout {

    RecentsAdapter adapter;
    RecyclerView recyclerView;

    public ContactRecentLayout(Context context) {
        super(context);
        init();
    }

    public ContactRecentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContactRecentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The list must not be null, because its size decides visibility. An empty list gives GONE.
     */
    public void setData(List<CMContact> list) {
        adapter.setItems(list);
        if (list.size() == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    /**
     * Calling this with no arguments gives a zero-length array, which hides the strip just like an
     * empty list does.
     */
    public void setData(CMContact... array) {
        adapter.setItems(array);
        if (array.length == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_contacts_recent, this);
        recyclerView = (RecyclerView) findViewById(R.id.layout_recents_list);
        // Items run left to right, since reverseLayout is false.
        RecyclerView.LayoutManager manager = new DynamicLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new RecentsAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // This default handler stays on the adapter unless setOnRecentItemClickListener sets
        // another one.
        adapter.setOnItemClickListener(new OnItemClickListener<CMContact>() {
            @Override
            public void onItemClick(CMContact data, int position) {
                ContactGuide.gotDetailPageOfContact(data, getContext(), 7);
            }
        });
    }

    public void setOnRecentItemClickListener(OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }

    /**
     * This is a non-static inner class, so each adapter keeps a reference to its
     * ContactRecentLayout.
     */
    public class RecentsAdapter extends BaseRecyclerAdapter<CMContact, BaseViewHolder> {

        public RecentsAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
            // The item view is inflated with attachToRoot false because the RecyclerView attaches
            // item views itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_contact_recent_item, parent, false);
            return new RecentViewHolder(v);
        }
    }

    class RecentViewHolder extends BaseViewHolder<CMContact> {

        TextView nameView;
        PortraitView letterView;

        protected RecentViewHolder(View mView) {
            super(mView);
            nameView = (TextView) mView.findViewById(R.id.layout_contact_recent_item_name);
            letterView = (PortraitView) mView.findViewById(R.id.layout_contact_recent_item_letter);
        }

        @Override
        public void onBindView(CMContact item, int position) {
            // The portrait view takes the whole contact, while the name view only shows the
            // contact's name field.
            letterView.setContact(item);
            nameView.setText(item.name);
        }
    }
}
