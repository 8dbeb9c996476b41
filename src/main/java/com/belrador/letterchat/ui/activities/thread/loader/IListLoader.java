/*
 * Defines the loader contract a thread screen drives: load the local first page, fetch newer
 * items, page back with loadMore, and read the current list. Results come back through
 * ILoaderCallback as local-cache, success or failure events.
 */
package com.belrador.letterchat.ui.activities.thread.loader;

import com.belrador.letterchat.api.CursorActionType;

import java.util.List;

public abstract class IListLoader<T>
{
    public interface ILoaderCallback
    {
        void onLocalCache();
        void onSucceed(boolean updated, CursorActionType actionType);
        void onFailed();
    }

    protected ILoaderCallback callback;

    public void setCallback(ILoaderCallback callback)
    {
        this.callback = callback;
    }

    public abstract void loadFirstPage();
    public abstract void updateNew();
    public abstract void loadMore(long tail, boolean isActiveLoadMore);
    public abstract void loadMore(long tail);
    public abstract boolean canLoadMore();
    public abstract List<T> getList();
}
