/*
 * Builds a scrollable contact list with an empty-state view and a lettered side bar. Picking a
 * letter on the bar scrolls to that letter's first contact and pulls it to the top. An observer on
 * the adapter refreshes the bar's letters after every kind of data change, and the bar only gets
 * letters when more than eight are available. The remaining public methods mostly pass listeners
 * and settings straight to the adapter or the recycler.
 */
package com.belrador.letterchat.ui.activities.contact.layout;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.common.widgets.emptyview.EmptyView;
import com.common.widgets.recycler.EmptyRecyclerView;
import com.common.widgets.recycler.nrw.BaseCheckedRecyclerAdapter;
import com.common.widgets.recycler.nrw.listener.OnItemClickListener;
import com.common.widgets.recycler.nrw.listener.OnItemLongClickListener;
import com.belrador.letterchat.R;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.ui.activities.contact.adapter.ContactsAdapter;
import com.belrador.letterchat.ui.layout.WaveSideBar;

import java.util.List;

public class ContactListLayout extends FrameLayout {

    protected EmptyRecyclerView recyclerView;
    protected WaveSideBar sideBar;
    protected EmptyView emptyView;
    protected ContactsAdapter adapter;
    private boolean checkable;

    public ContactListLayout(Context context) {
        super(context);
        init();
    }

    public ContactListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContactListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so inflating the layout into this view and wiring the
     * recycler, side bar and adapter happen once per instance.
     */
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_contact_list, this);
        recyclerView = (EmptyRecyclerView) findViewById(R.id.layout_contact_list_recycler);
        sideBar = (WaveSideBar) findViewById(R.id.layout_contact_list_side_bar);
        emptyView = (EmptyView) findViewById(R.id.layout_contact_list_empty_view);
        adapter = new ContactsAdapter(getContext());
        // The layoutManager field is assigned here, and the side bar listener below reads it to
        // find the visible range.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setEmptyView(emptyView);
        recyclerView.setAdapter(adapter);
        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                // An empty index is ignored.
                if (!TextUtils.isEmpty(index)) {
                    // A negative position means the adapter has no item under that letter, so the
                    // list stays where it is.
                    int position = adapter.getLetterPosition(index);

                    // scrollToPosition only brings the item into view, often at the bottom edge,
                    // so the code below then shifts it up to the top.
                    if (position >= 0) {
                        recyclerView.scrollToPosition(position);
                        int firstPos = layoutManager.findFirstVisibleItemPosition();
                        int lastPos = layoutManager.findLastVisibleItemPosition();

                        // align the selected item with the top of the list
                        View childView = recyclerView.getChildAt(position - firstPos);
                        // The child index is the item's position minus the first visible position,
                        // for example item 20 with item 15 first gives child 5. When no child sits
                        // at that offset, only the plain scroll takes effect.
                        if (childView != null) {
                            int top = recyclerView.getChildAt(position - firstPos).getTop();
                            // Scrolling by the child's top offset moves it flush with the top of
                            // the list; a top of 240 pixels scrolls the list up by 240.
                            recyclerView.scrollBy(0, top);
                        }
                    }
                }
            }
        });
        // This passes the value the checkable field holds while init runs.
        adapter.setCheckable(checkable);
        // Each callback below ends in setSideBarShown, so the side bar's letters follow inserts,
        // removals, moves, range updates and full refreshes alike.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                setSideBarShown();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                setSideBarShown();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
                setSideBarShown();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                setSideBarShown();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                setSideBarShown();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                setSideBarShown();
            }
        });
        emptyView.setEmpty(R.drawable.icon_empty_view_contacts,
                AppContext.getInstance().getString(R.string.empty_contacts));
    }

    LinearLayoutManager layoutManager;

    /**
     * On an empty list the call is skipped.
     */
    public void scrollToTop() {
        if (adapter.getItemCount() > 0) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    public void setSideBarShown() {
        // If there is no adapter or no letterWrapper yet, the side bar is left unchanged.
        if (adapter != null && adapter.letterWrapper != null) {
            List<String> list = adapter.letterWrapper.getAvailableList();
            // With nine or more available letters all of them are passed to the bar. With eight or
            // fewer, setIndexItems is called with no items.
            if (list.size() > 8) {
                String[] strings = new String[list.size()];
                strings = list.toArray(strings);
                sideBar.setIndexItems(strings);
            } else {
                sideBar.setIndexItems();
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        adapter.setOnItemClickListener(itemClickListener);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener itemClickListener) {
        adapter.setOnItemLongClickListener(itemClickListener);
    }

    public EmptyView getEmptyView() {
        return emptyView;
    }

    /**
     * This forwards the flag to the adapter without storing it in the checkable field.
     */
    public void setCheckable(boolean checkable) {
        adapter.setCheckable(checkable);
    }

    public void showSideBar() {
        sideBar.setVisibility(View.VISIBLE);
    }

    public void hideSideBar() {
        sideBar.setVisibility(View.GONE);
    }

    public ContactsAdapter getAdapter() {
        return adapter;
    }

    /**
     * addOnScrollListener adds rather than replaces, so each call keeps the earlier listeners
     * attached.
     */
    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    /**
     * Returns the LinearLayoutManager created in init, typed as the general layout manager.
     */
    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setOnCheckedListener(BaseCheckedRecyclerAdapter.OnCheckedListener listener) {
        adapter.setOnCheckedListener(listener);
    }
}
