/*
 * Base screen for a thread list: binds the recycler, empty view, pull-to-refresh layout and
 * compose button from fragment_thread, and opens the mail editor when the compose button is
 * tapped. createView must run before init, since init passes the recycler and refresh layout to a
 * new ThreadListAdapter. The empty state is chosen from folderType, and setData hands lists to the
 * adapter, which adds ad and VIP rows to them.
 */
package com.belrador.letterchat.ui.activities.thread;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.widgets.emptyview.EmptyView;
import com.common.widgets.recycler.EmptyRecyclerView;
import com.belrador.letterchat.R;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.ui.activities.main.MainTabFragment;
import com.belrador.letterchat.ui.activities.send.EmailEditActivity;
import com.belrador.letterchat.ui.activities.thread.item.AbsMessageItem;

import java.util.List;

public class ThreadListFragmentBase extends MainTabFragment {
    protected SwipeRefreshLayout mySwipeRefreshLayout;
    protected EmptyRecyclerView recyclerView;
    protected EmptyView emptyView;
    protected FloatingActionButton editButton;
    protected LinearLayoutManager layoutManager;
    /**
     * Read only by setEmptyView, so a change made after init shows only when setEmptyView is
     * called again.
     */
    protected FolderType folderType = FolderType.DEFAULT;

    /**
     * Created in init and null before it, so setData must not be called earlier.
     */
    protected ThreadListAdapter<AbsMessageItem> adapter;

    public enum FolderType {
        DEFAULT, ALL_INBOXES, ARCHIVE, ENTERTAINMENT, FINANCE, FLAGGED, ORDERS, SEARCH, SENT, SNOOZED, SOCIAL_PROMO, SPAM, TRASH, TRIPS,UNREAD,FOLDERS,FOLDERS_NOT_SYNC
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_thread;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View contentView, Bundle savedInstanceState) {
        recyclerView = (EmptyRecyclerView) contentView.findViewById(R.id.fragment_thread_recycler);
        emptyView = (EmptyView) contentView.findViewById(R.id.fragment_thread_empty_view);

        mySwipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.fragment_thread_swipeRefresh);
        // Set in pixels, the pull distance needed before a refresh starts.
        mySwipeRefreshLayout.setDistanceToTriggerSync(500);
        mySwipeRefreshLayout.setColorSchemeResources(R.color.color_o, R.color.color_y, R.color.color_gr);

        editButton = (FloatingActionButton) contentView.findViewById(R.id.fragment_thread_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the analytics event before starting the editor.
                AnalyticsManager.getInstance().postEvent("sent.entrance", 1);
                Intent intent = new Intent(getActivity(), EmailEditActivity.class);
                intent.putExtra("from", true);
                ThreadListFragmentBase.this.startActivity(intent);
            }
        });
    }

    @Override
    public void scrollToTop(){}

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Given the refresh layout so swipes can turn off pull-to-refresh while they are active.
        adapter = new ThreadListAdapter<>(getContext(), recyclerView, mySwipeRefreshLayout);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setAdapter(adapter);
        setEmptyView();
    }

    public void setData(List<AbsMessageItem> datas) {
        // The same list object gets ad and VIP rows inserted into it.
        adapter.setItems(datas);
    }

    public void setEmptyView() {
        // Fragment.getString needs an attached fragment, so nothing changes while the fragment is
        // detached.
        if (isAdded()) {
            switch (folderType) {
                case ALL_INBOXES:
                    // Most folders reuse the default text and differ only by icon; FLAGGED and
                    // SNOOZED pass a title and a message.
                    emptyView.setEmpty(R.drawable.icon_empty_view_all_inboxes, getString(R.string.empty_default));
                    break;
                case ARCHIVE:
                    emptyView.setEmpty(R.drawable.icon_empty_view_archive, getString(R.string.empty_archive));
                    break;
                case ENTERTAINMENT:
                    emptyView.setEmpty(R.drawable.icon_empty_view_entertainment, getString(R.string.empty_default));
                    break;
                case FINANCE:
                    emptyView.setEmpty(R.drawable.icon_empty_view_finance, getString(R.string.empty_default));
                    break;
                case FLAGGED:
                    emptyView.setEmpty(R.drawable.icon_empty_view_flagged, getString(R.string.empty_flagged_title), getString(R.string.empty_flagged));
                    break;
                case ORDERS:
                    emptyView.setEmpty(R.drawable.icon_empty_view_orders, getString(R.string.empty_default));
                    break;
                case SEARCH:
                    emptyView.setEmpty(R.drawable.icon_empty_view_search, getString(R.string.empty_search));
                    break;
                case SENT:
                    emptyView.setEmpty(R.drawable.icon_empty_view_sent, getString(R.string.empty_default));
                    break;
                case SNOOZED:
                    emptyView.setEmpty(R.drawable.icon_empty_view_snoozed, getString(R.string.empty_snoozed_title), getString(R.string.empty_snoozed));
                    break;
                case SOCIAL_PROMO:
                    emptyView.setEmpty(R.drawable.icon_empty_view_social_promo, getString(R.string.empty_default));
                    break;
                case SPAM:
                    emptyView.setEmpty(R.drawable.icon_empty_view_spam, getString(R.string.empty_default));
                    break;
                case TRASH:
                    emptyView.setEmpty(R.drawable.icon_empty_view_trash, getString(R.string.empty_trash));
                    break;
                case TRIPS:
                    emptyView.setEmpty(R.drawable.icon_empty_view_trips, getString(R.string.empty_default));
                    break;
                case UNREAD:
                    emptyView.setEmpty(R.drawable.icon_empty_view_unread, getString(R.string.empty_default));
                    break;
                case FOLDERS:
                    emptyView.setEmpty(R.drawable.icon_empty_view_folders, getString(R.string.empty_default));
                    break;
                case FOLDERS_NOT_SYNC:
                    // The only case that shows the sync-specific empty state.
                    emptyView.setSyncEmpty();
                    break;
                default:
                    // DEFAULT and any other value show the default text with no icon.
                    emptyView.setEmpty(getString(R.string.empty_default), null, null);
                    break;
            }
        }
    }

}
