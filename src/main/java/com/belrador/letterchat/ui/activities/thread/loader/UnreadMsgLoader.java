package com.belrador.letterchat.ui.activities.thread.loader;

import com.belrador.letterchat.api.CursorActionType;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.store.MessageDao;
import com.belrador.letterchat.utils.ThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Local-only loader for the unread messages of one account, outside Archive, Trash and Spam. There
 * is one loader per account, so actions in the Unread view can edit the list the view shows.
 */
public class UnreadMsgLoader extends IListLoader<CMMessage>
{
    private static Map<String, UnreadMsgLoader> loaders = new HashMap<>();

    private String account;
    private List<CMMessage> messages = new ArrayList<>();

    public static synchronized UnreadMsgLoader obtainUnreadMsgLoader(String account)
    {
        UnreadMsgLoader loader = loaders.get(account);
        if (loader == null)
        {
            loader = new UnreadMsgLoader(account);
            loaders.put(account, loader);
        }
        return loader;
    }

    private UnreadMsgLoader(String account)
    {
        this.account = account;
    }

    @Override
    public void loadFirstPage()
    {//获取本地缓存
        ThreadPool.service.execute(new Runnable()
        {
            @Override
            public void run()
            {
                query();
                if (callback != null)
                {
                    callback.onLocalCache();
                }
            }
        });
    }

    /**
     * Reads the store again; updated is true when the set of messages changed.
     */
    @Override
    public void updateNew()
    {
        ThreadPool.service.execute(new Runnable()
        {
            @Override
            public void run()
            {
                boolean updated = query();
                if (callback != null)
                {
                    callback.onSucceed(updated, CursorActionType.Newer);
                }
            }
        });
    }

    @Override
    public void loadMore(long tail, boolean isActiveLoadMore)
    {
        if (callback != null)
        {
            callback.onSucceed(false, CursorActionType.Older);
        }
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
    public synchronized List<CMMessage> getList()
    {
        return new ArrayList<>(messages);
    }

    public synchronized void removeMessages(List<CMMessage> list)
    {
        for (CMMessage message : list)
        {
            Iterator<CMMessage> it = messages.iterator();
            while (it.hasNext())
            {
                if (it.next().msgId.equals(message.msgId))
                {
                    it.remove();
                }
            }
        }
    }

    /**
     * Puts the messages back in send-time order, newest first; ones already listed are skipped.
     */
    public synchronized void addMessages(List<CMMessage> list)
    {
        for (CMMessage message : list)
        {
            if (indexOf(message.msgId) >= 0)
            {
                continue;
            }
            int i = 0;
            while (i < messages.size() && messages.get(i).sendts >= message.sendts)
            {
                i++;
            }
            messages.add(i, message);
        }
    }

    private int indexOf(String msgId)
    {
        for (int i = 0; i < messages.size(); i++)
        {
            if (messages.get(i).msgId.equals(msgId))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Replaces the list with what the store holds and tells whether the message ids changed.
     */
    private boolean query()
    {
        List<CMMessage> list = MessageDao.getAllUnreadMessageOfAccount(account, null);
        if (list == null)
        {
            list = new ArrayList<>();
        }
        synchronized (this)
        {
            boolean changed = list.size() != messages.size();
            if (!changed)
            {
                for (int i = 0; i < list.size(); i++)
                {
                    if (!list.get(i).msgId.equals(messages.get(i).msgId))
                    {
                        changed = true;
                        break;
                    }
                }
            }
            messages = new ArrayList<>(list);
            return changed;
        }
    }
}
