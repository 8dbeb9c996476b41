/*
 * Shows group members as a four-column grid. setSource copies the given contacts, and show() picks
 * the cells. Up to four members are shown as they are; otherwise the first three are shown plus a
 * "Show All" text cell, so the grid never goes past one row. The adapter mixes CMContact and
 * String items and tells them apart by type. It binds contacts to portrait-and-name cells and the
 * string to a label cell. Click handling is passed straight to the adapter.
 */
package com.belrador.letterchat.ui.activities.group.layout;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.widgets.recycler.nrw.BaseRecyclerAdapter;
import com.common.widgets.recycler.nrw.BaseViewHolder;
import com.common.widgets.recycler.nrw.listener.OnItemClickListener;
import com.belrador.letterchat.R;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.ui.layout.PortraitView;

import java.util.ArrayList;
import java.util.List;

public class GroupDetailItemLayout extends RecyclerView {

    /**
     * Used both as the grid's column count and as the largest member count shown without a "Show
     * All" cell.
     */
    private static int maxCount = 4;

    /**
     * Number of members shown before the "Show All" cell, which leaves one column free for it.
     */
    private static int maxShow = 3;

    MyAdapter adapter;

    public GroupDetailItemLayout(Context context) {
        super(context);

        init();

    }

    public GroupDetailItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public GroupDetailItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private List<CMContact> sourceList = new ArrayList<>();

    /**
     * The list is copied, so later changes to the caller's list do not reach the grid until
     * setSource is called again.
     */
    public void setSource(List<CMContact> list) {
        sourceList.clear();
        sourceList.addAll(list);
        show();
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<CMContact> getSource() {
        return sourceList;
    }

    /**
     * Example: six members give three contact cells and one "Show All" cell, while four members
     * give four contact cells.
     */
    public void show() {
        List<Object> contacts = new ArrayList<>();
        if (sourceList.size() <= maxCount) {
            contacts.addAll(sourceList);
            adapter.setItems(contacts);
        } else {
            List<Object> shortList = new ArrayList<>();
            for (int i = 0; i < maxShow; i++) {
                CMContact contact = sourceList.get(i);
                shortList.add(contact);
            }
            shortList.add("Show All");
            adapter.setItems(shortList);
        }
    }

    /**
     * Every constructor calls this. It must run before setSource or setOnItemClickListener,
     * because both use the adapter it creates.
     */
    public void init() {
        LayoutManager manager = new GridLayoutManager(getContext(), maxCount);
        setLayoutManager(manager);

        setItemAnimator(new DefaultItemAnimator());

        adapter = new MyAdapter(getContext());
        setAdapter(adapter);
    }

    public class MyAdapter extends BaseRecyclerAdapter<Object, BaseViewHolder> {

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder;
            View v;

            if (viewType == 0) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_contact_recent_item, parent, false);
                holder = new ViewHolder(v);
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_group_member_more, parent, false);
                holder = new MoreViewHolder(v);
            }

            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // Contacts map to type 0. Anything else, here the "Show All" string, maps to type 1
            // and the more-cell layout.
            Object obj = getItem(position);
            return obj instanceof CMContact ? 0 : 1;
        }
    }


    public class ViewHolder extends BaseViewHolder<CMContact> {

        PortraitView letterView;
        TextView nameView;

        protected ViewHolder(View mView) {
            super(mView);

            letterView = (PortraitView) mView.findViewById(R.id.layout_contact_recent_item_letter);
            nameView = (TextView) mView.findViewById(R.id.layout_contact_recent_item_name);
        }

        @Override
        public void onBindView(CMContact item, int position) {
            nameView.setText(item.name);
            letterView.setContact(item);
        }
    }

    public class MoreViewHolder extends BaseViewHolder<String> {


        TextView labelView;

        protected MoreViewHolder(View mView) {
            super(mView);

            labelView = (TextView) mView.findViewById(R.id.layout_group_member_more_item);
        }

        @Override
        public void onBindView(String item, int position) {
            labelView.setText(item.trim());
        }
    }


    public void setOnItemClickListener(OnItemClickListener l) {
        adapter.setOnItemClickListener(l);
    }


}
