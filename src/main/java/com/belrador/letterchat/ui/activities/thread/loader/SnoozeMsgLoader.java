/*
 * Shows an account's snoozed messages in its Inbox folder, read once from the local message store
 * on the pool thread. The field is volatile, so getList reads the latest list without locking. An
 * update or load-more call reports at once that nothing changed, and paging is turned off.
 */
package com.belrador.letterchat.ui.activities.thread.loader;

import com.belrador.letterchat.api.CursorActionType;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.store.MessageDao;
import com.belrador.letterchat.utils.CommonUtils;
import com.belrador.letterchat.utils.ThreadPool;

import java.util.List;

public class SnoozeMsgLoader extends IListLoader<CMMessage>
{
    private volatile List<CMMessage> messages;
    private String account;

    public SnoozeMsgLoader(String account, ILoaderCallback callback)
    {
        this.account = account;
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
                synchronized (SnoozeMsgLoader.this)
                {
                    CMAccount cmaccount = AccountCenter.getInstance().getAccountByMailbox(account);
                    // The query runs under the loader's lock, so two overlapping first-page loads
                    // cannot interleave.
                    messages = MessageDao.getAllSnoozedMessageOfAccount(account, cmaccount.getFolderById("Inbox").folderTag);
                    callback.onLocalCache();
                }
            }
        });
    }

    @Override
    public void updateNew()
    {
        callback.onSucceed(false, CursorActionType.Newer);
    }

    @Override
    public void loadMore(long tail, boolean isActiveLoadMore)
    {
        callback.onSucceed(false, CursorActionType.Older);
    }

    @Override
    public void loadMore(long tail)
    {

    }

    @Override
    public boolean canLoadMore()
    {
        return false;
    }

    @Override
    public List<CMMessage> getList()
    {
        // getList is not synchronized, so it can return the empty list while a load is still
        // running.
        return messages != null ? messages : CommonUtils.<CMMessage>emptyList();
    }
}
