/*
 * Loads the threads of one account folder by delegating to that folder's ThreadListCenter, and
 * reports the center's fetch events back to the UI callback. The first page and paging run on the
 * thread pool, while updateNew calls the center on the caller's thread. getList reads the center's
 * list directly, so it reflects whatever the center currently holds.
 */
package com.belrador.letterchat.ui.activities.thread.loader;

import com.belrador.letterchat.api.CursorActionType;
import com.belrador.letterchat.center.ThreadListCenter;
import com.belrador.letterchat.common.exception.CMException;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.utils.ThreadPool;

import java.util.List;

public class ThreadListLoader extends IListLoader<CMThread> implements ThreadListCenter.IFetchListListener
{
    private ThreadListCenter center;
    private String account;
    private String folder;

    public ThreadListLoader(String account, String folder, ILoaderCallback callback)
    {
        this.account = account;
        this.folder  = folder;
        center = ThreadListCenter.obtainThreadListCenter(account, folder);
        setCallback(callback);
    }

    @Override
    public void loadFirstPage()
    {//获取本地缓存
        ThreadPool.service.execute(new Runnable()
        {
            @Override
            public void run()
            {
                center.firstPage(ThreadListLoader.this);
            }
        });
    }

    @Override
    public void updateNew()
    {
        center.updateNew(this);
    }

    @Override
    public void loadMore(final long tail, final boolean isActiveLoadMore)
    {
        ThreadPool.service.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // tail and isActiveLoadMore are final so the pool task can capture them.
                center.loadMore(tail, ThreadListLoader.this, isActiveLoadMore);
            }
        });
    }

    @Override
    public void loadMore(long tail)
    {

    }

    @Override
    public boolean canLoadMore()
    {
        return true;
    }

    @Override
    public List<CMThread> getList()
    {
        return center.getThreadList();
    }

    @Override
    public void onSuccess(CMAccount account, String folder, int count, CursorActionType actionType)
    {
        // updated is true only when the fetch returned items. A count of 0 reports no change,
        // while a count of 3 reports an update.
        callback.onSucceed(count > 0, actionType);
    }

    @Override
    public void onLocalCache(CMAccount account, String folder)
    {
        callback.onLocalCache();
    }

    @Override
    public void onError(CMException exception)
    {
        callback.onFailed();
    }
}
