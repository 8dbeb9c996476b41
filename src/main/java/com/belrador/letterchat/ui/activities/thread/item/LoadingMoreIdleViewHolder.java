/*
 * Footer of the thread list, sharing adapter.state with ThreadListAdapter. startLoad sets that
 * state to loading before it calls the listener, and this holder never sets it back. onBindView
 * shows the spinner while the state is loading. Otherwise it compares adapter.getItemCount() with
 * lastLoadCount and either starts a load or shows the tappable idle text.
 */
package com.belrador.letterchat.ui.activities.thread.item;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.widgets.recycler.nrw.BaseViewHolder;
import com.belrador.letterchat.R;
import com.belrador.letterchat.ui.activities.thread.ThreadListAdapter;

/**
 * Footer row of the thread list. Binding it means the user scrolled to the end, so it asks the
 * adapter's listener for older rows. It does so once per list size: when a load brings nothing new
 * the footer stays idle and a tap asks again.
 */
public class LoadingMoreIdleViewHolder extends BaseViewHolder<LoadingMoreItem> {

    private ThreadListAdapter adapter;
    private ProgressBar progressBar;
    private TextView txtLoadMore;
    private LinearLayout llLoadMore;
    private LinearLayout llEnd;
    // item count when the last load was asked for
    private int lastLoadCount = -1;

    public LoadingMoreIdleViewHolder(View itemView, ThreadListAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        progressBar = (ProgressBar) itemView.findViewById(R.id.view_thread_loadMore_progressBar);
        txtLoadMore = (TextView) itemView.findViewById(R.id.view_thread_loadMore_txt);
        llLoadMore = (LinearLayout) itemView.findViewById(R.id.view_thread_loadmore_ll_loadmore);
        llEnd = (LinearLayout) itemView.findViewById(R.id.view_thread_loadmore_ll_end);
        progressBar.setIndeterminate(true);
        progressBar.getIndeterminateDrawable().setColorFilter(0xff4792ff, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void onBindView(LoadingMoreItem item, int position) {
        // The end layout is always hidden here, and only the load-more layout is used.
        llEnd.setVisibility(View.GONE);
        llLoadMore.setVisibility(View.VISIBLE);
        // A bind during a running load only redraws the spinner, so no second load starts.
        if (adapter.state == ThreadListAdapter.LOAD_MORE_STATE_LOADING) {
            showLoading();
            return;
        }
        int count = adapter.getItemCount();
        // For example, with 30 items and lastLoadCount at -1, a load starts and lastLoadCount
        // becomes 30. If that load adds nothing, the next bind still counts 30 and shows idle. If
        // it adds 20, the count of 50 differs and the next bind loads again. Without a listener
        // the footer just shows idle.
        if (count != lastLoadCount && adapter.mOnLoadMoreListener != null) {
            lastLoadCount = count;
            startLoad();
        } else {
            showIdle();
        }
    }

    private void startLoad() {
        // The state is set before the listener is called, so a bind triggered during the call sees
        // loading and does not start another load.
        adapter.state = ThreadListAdapter.LOAD_MORE_STATE_LOADING;
        showLoading();
        if (adapter.mOnLoadMoreListener != null) {
            adapter.mOnLoadMoreListener.onLoadMore();
        }
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        txtLoadMore.setText(itemView.getResources().getText(R.string.Loading));
        txtLoadMore.setTextColor(itemView.getResources().getColor(R.color.color_g1));
        // Dropping the tap listener keeps a tap from starting a second load while one runs.
        llLoadMore.setOnClickListener(null);
    }

    private void showIdle() {
        progressBar.setVisibility(View.GONE);
        txtLoadMore.setText(itemView.getResources().getText(R.string.LOAD_MORE));
        txtLoadMore.setTextColor(itemView.getResources().getColor(R.color.color_a));
        llLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.state != ThreadListAdapter.LOAD_MORE_STATE_LOADING) {
                    // Records the current size so that, if this load brings nothing new, later
                    // binds show idle again instead of loading automatically.
                    lastLoadCount = adapter.getItemCount();
                    startLoad();
                }
            }
        });
    }
}
