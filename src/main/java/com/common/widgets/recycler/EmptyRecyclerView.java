package com.common.widgets.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView that shows an empty view while its adapter has no rows and hides it otherwise. The
 * list itself stays visible, so a pull-to-refresh around it keeps working.
 */
public class EmptyRecyclerView extends RecyclerView {

    private View mEmptyView;

    private final Runnable mCheck = new Runnable() {
        @Override
        public void run() {
            checkIfEmpty();
        }
    };

    /**
     * Every kind of data change re-checks the row count once the caller is done, so the check comes
     * after what the caller does to the empty view right after its notify (a list's stopLoading
     * sets the empty view's content and hides it).
     */
    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            postCheck();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            postCheck();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            postCheck();
        }
    };

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(mObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        checkIfEmpty();
    }

    /**
     * The view may be set before or after the adapter; its visibility is updated at once.
     */
    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        checkIfEmpty();
    }

    private void postCheck() {
        removeCallbacks(mCheck);
        post(mCheck);
    }

    private void checkIfEmpty() {
        if (mEmptyView != null && getAdapter() != null) {
            mEmptyView.setVisibility(getAdapter().getItemCount() == 0 ? VISIBLE : GONE);
        }
    }
}
