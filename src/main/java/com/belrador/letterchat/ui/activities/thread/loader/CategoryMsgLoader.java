/*
 * Loads the messages of one assistant category for an account through a shared MessageList built
 * from a synthetic category thread. It forwards the loader calls to that list, which reports back
 * through the IMessageListListener methods. Those callbacks record the send time of the last
 * cached message as tail and then notify the UI callback. The cached list is read under this
 * object's lock, the same lock that getList holds.
 */
package com.belrador.letterchat.ui.activities.thread.loader;

import com.belrador.letterchat.api.CursorActionType;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.MessageList;
import com.belrador.letterchat.common.exception.CMException;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.ui.activities.assistant.AssistantUtil;
import com.belrador.letterchat.utils.ThreadPool;

import java.util.List;

public class CategoryMsgLoader extends IListLoader implements MessageList.IMessageListListener
{
    private CMAccount account;
    private String category;
    private CMThread thread;
    private MessageList messageList;

    private long tail = System.currentTimeMillis();
    private boolean canloadmore = true;

    public CategoryMsgLoader(String account, String category, ILoaderCallback callback)
    {
        // Resolves the mailbox string to its account object. The raw string is what builds the
        // category thread.
        this.account = AccountCenter.getInstance().getAccountByMailbox(account);
        this.category = category;
        this.thread = AssistantUtil.buildCategoryThread(account, category);
        // The message list comes from MessageList.obtainMessageList for this thread rather than
        // being created with new.
        this.messageList = MessageList.obtainMessageList(thread);
        setCallback(callback);
    }

    @Override
    public void loadFirstPage()
    {//获取本地缓存
        // Only the first page is moved off the calling thread. updateNew and loadMore call the
        // message list on whatever thread the caller uses.
        ThreadPool.service.execute(new Runnable()
        {
            @Override
            public void run()
            {
                messageList.loadFirstPage(CategoryMsgLoader.this);
            }
        });
    }

    @Override
    public void updateNew()
    {
        messageList.updateNew(this);
    }

    @Override
    public void loadMore(long tail, boolean isActiveLoadMore)
    {
        messageList.loadMore(this, tail, isActiveLoadMore);
    }

    @Override
    public void loadMore(long tail)
    {

    }

    @Override
    public boolean canLoadMore()
    {
        return canloadmore;
    }

    /**
     * Returns the message list's own list directly, not a copy.
     */
    @Override
    public synchronized List getList()
    {
        return messageList.getMessageList();
    }

    @Override
    public void onLocalCache(List<CMMessage> list)
    {
        synchronized (this)
        {
            List<CMMessage> cache = messageList.getMessageList();
            if (cache.size() > 0)
            {
                // The last element is treated as the oldest loaded message, and its sendts becomes
                // the tail.
                tail = cache.get(cache.size() - 1).sendts;
            }
        }

        // Callback may be null, because the constructor accepts any callback and every
        // notification checks for it first.
        if (callback != null)
        {
            callback.onLocalCache();
        }
    }

    @Override
    public void onSuccess(List<CMMessage> list, CursorActionType actionType)
    {
        synchronized (this)
        {
            List<CMMessage> cache = messageList.getMessageList();
            if (cache.size() > 0)
            {
                tail = cache.get(cache.size() - 1).sendts;
            }
        }

        if (callback != null)
        {
            callback.onSucceed(true, actionType);
        }
    }

    @Override
    public void onError(CMException e)
    {
        if (callback != null)
        {
            callback.onFailed();
        }
    }
}
