/*
 * Merges one virtual folder across every valid account into a single thread list. Each account's
 * threads live in its own ThreadListCenter, and getList joins them. Paging state for each account
 * comes from AllLoaderCursorManager, and the loader first reads threads from the local thread
 * store using those cursors. It then asks ThreadAllApi for newer or older threads of all accounts
 * in one request. ListListener applies the response: it saves the new cursors, prunes deleted
 * threads and dropped categories, caches and persists the returned threads, and notifies the
 * callback. folderMap, which maps a mailbox to that account's folder tag, is the shared key used
 * to route each thread to the right center.
 */
package com.belrador.letterchat.ui.activities.thread.loader;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.common.lib.utils.ToastUtils;
import com.belrador.letterchat.api.AccountApi;
import com.belrador.letterchat.api.CursorActionType;
import com.belrador.letterchat.api.ThreadAllApi;
import com.belrador.letterchat.api.ThreadAllApi.ThreadAllListener;
import com.belrador.letterchat.api.ThreadListApi;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.AggregatedFolders;
import com.belrador.letterchat.center.ThreadListCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.data.store.ThreadDao;
import com.belrador.letterchat.model.EmailFolderModel;
import com.belrador.letterchat.ui.activities.thread.loader.AllLoaderCursorManager.AllLoaderCursor;
import com.belrador.letterchat.utils.LogUtils;
import com.belrador.letterchat.utils.ThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.utils.NameValuePair;

import static com.belrador.letterchat.api.CursorActionType.Newer;
import static com.belrador.letterchat.api.CursorActionType.Older;

public class ThreadAllLoader extends IListLoader<CMThread>
{
    /**
     * centers and accounts are filled in the same order, one entry per account that has the
     * virtual folder.
     */
    private List<ThreadListCenter> centers = new ArrayList<>();
    private List<CMAccount> accounts = new ArrayList<>();
    private Map<String, String> folderMap = new HashMap<>();

    public ThreadAllLoader(String folderId, ILoaderCallback callback)
    {
        setCallback(callback);
        //初始化accounts和centers
        List<CMAccount> accounts = AccountCenter.getInstance().getAccountList();
        for (CMAccount account : accounts)
        {
            // Accounts that are not valid, or that lack the virtual folder, are left out of every
            // request and of getList.
            if (account.isValid)
            {
                EmailFolderModel folder = account.getVirtualFolderById(folderId);
                if (folder != null)
                {
                    ThreadListCenter center = ThreadListCenter.obtainThreadListCenter(account.mailbox, folder.folderTag);
                    this.centers.add(center);
                    // Clears the center's in-memory threads so the merged list is rebuilt from the
                    // store and the network.
                    center.removeThreadsFromMem(center.getThreadList());
                    //移除内存中的缓存
                    this.accounts.add(account);
                    this.folderMap.put(account.mailbox, folder.folderTag);
                }
            }
        }
    }

    @Override
    public void loadFirstPage()
    {//获取本地缓存
        ThreadPool.service.execute(new Runnable()
        {
            @Override
            public void run()
            {
                Map<String, AllLoaderCursor> map = getAllCursors();

                // Reads up to 200 stored threads older than now, across all accounts, using each
                // account's cursor.
                List<CMThread> threads = ThreadDao.queryThreadBefore(map, System.currentTimeMillis(), 200);
                if (threads != null && threads.size() > 0)
                {
                    for (CMThread thread : threads)
                    {
                        // Each thread goes to the center for its own account and folder tag, the
                        // same center getList reads.
                        ThreadListCenter center = ThreadListCenter.obtainThreadListCenter(thread.accountID, thread.folderTag);
                        center.cacheThreadInMem(thread);
                    }

                    // The callback fires only when stored threads were found. The network update
                    // below runs either way.
                    callback.onLocalCache();
                }

                updateNew();
            }
        });
    }

    /**
     * Accounts with no saved cursor get a fresh one whose tail is now, so every account appears in
     * the map.
     */
    private Map<String, AllLoaderCursor> getAllCursors()
    {
        Map<String, AllLoaderCursor> rst = new HashMap<>();

        for (CMAccount account : accounts)
        {
            AllLoaderCursor cursor = AllLoaderCursorManager.INSTANCE.getAllLoaderCursor(account.mailbox, folderMap.get(account.mailbox));
            if (cursor == null)
            {
                cursor = new AllLoaderCursor();
                cursor.account = account.mailbox;
                cursor.folderTag = folderMap.get(account.mailbox);
                cursor.tail = System.currentTimeMillis();
            }
            rst.put(account.mailbox, cursor);
        }

        return rst;
    }

    @Override
    public void updateNew()
    {
        ThreadAllApi.listAll(folderMap, Newer, new ListListener(false));
    }

    @Override
    public void loadMore(long tail, boolean isActiveLoadMore)
    {//先从本地缓存里面读
        // Shows up to 10 stored threads older than the given tail before the network request for
        // older threads goes out.
        List<CMThread> threads = ThreadDao.queryThreadBefore(getAllCursors(), tail, 10);
        if (threads != null && threads.size() > 0)
        {
            for (CMThread thread : threads)
            {
                ThreadListCenter center = ThreadListCenter.obtainThreadListCenter(thread.accountID, thread.folderTag);
                center.cacheThreadInMem(thread);
            }

            callback.onLocalCache();
        }

        ThreadAllApi.listAll(folderMap, Older, new ListListener(isActiveLoadMore));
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

    /**
     * A new list each call, made of each center's threads in account order.
     */
    @Override
    public List<CMThread> getList()
    {
        List<CMThread> rst = new ArrayList<>();
        for (ThreadListCenter center : centers)
        {
            rst.addAll(center.getThreadList());
        }

        return rst;
    }

    /**
     * Carries whether the user started the load, which decides if an empty result shows a toast.
     */
    private class ListListener extends ThreadAllListener
    {
        private boolean isActiveLoadMore = false;
        public ListListener(boolean isActiveLoadMore)
        {
            this.isActiveLoadMore = isActiveLoadMore;
        }

        @Override
        public void onSucceedExtended(HttpResponse result, RequestParams params)
        {
            // Recovers the action type from the request's "actionType" parameter, and uses Newer
            // if the parameter is absent.
            CursorActionType actionType = Newer;
            for (NameValuePair pair : params.getParamsList())
            {
                if (pair.getName().equals("actionType"))
                {
                    actionType = CursorActionType.valueOf(pair.getValue());
                    break;
                }
            }

            JSONObject rst = result.getResultJSONObject();
            JSONArray object = rst.getJSONArray("threads");
            // When the server flags the local cache as invalid, every center's local cache is
            // cleared before new threads are added.
            boolean invalidate = rst.getBoolean("invalidate_local_cache");
            if (invalidate)
            {
                for (ThreadListCenter center : centers)
                {
                    center.clearLocalCache();//清除本地缓存
                }
            }

            // The tail comes from the last thread in this response and is the same for every
            // account's cursor update below.
            long tail = getTailTime(object);

            //保存cursor
            if (rst.containsKey("cursors"))
            {
                JSONArray cursors = rst.getJSONArray("cursors");
                for (int i = 0; i < cursors.size(); i++)
                {
                    // Each entry updates the cursor for its owner_email and that account's folder
                    // tag from folderMap.
                    JSONObject node = cursors.getJSONObject(i);
                    String account = node.getString("owner_email");
                    String cursor = node.getString("cursor");

                    LogUtils.e("cursor", "update:" + account + " " + folderMap.get(account) + " " + cursor + " " + tail);

                    AllLoaderCursorManager.INSTANCE.updateAllLoaderCursor(account, folderMap.get(account), cursor, actionType, tail);
                }
            }

            if (rst.containsKey("aggregated_virtual_folders"))
            {
                // Reads the server's aggregated folders, using "CATEGORY:" as the second argument
                // to processList.
                List<EmailFolderModel> categories = AccountApi.processList(rst.getJSONArray("aggregated_virtual_folders").toJSONString(), "CATEGORY:");

                if (categories != null)
                {
                    List<EmailFolderModel> models = AggregatedFolders.getInstance().getAggregatedFolders();

                    for (ThreadListCenter center : centers)
                    {
                        for (EmailFolderModel folder : models)
                        {
                            // Any previously known folder missing from the new list has its id
                            // removed from every center as a thread. The set is then replaced
                            // below.
                            if (!categories.contains(folder))
                            {
                                center.removeThreadById(folder.id);
                            }
                        }
                    }

                    AggregatedFolders.getInstance().setAggregatedFolders(categories);
                }
            }

            boolean bUpdated = false;

            if (rst.containsKey("deleted_thread_id_list"))
            {
                JSONArray deletedThreads = rst.getJSONArray("deleted_thread_id_list");
                // The mere presence of the key marks the list as updated, even when the array is
                // empty.
                bUpdated = true;
                for (int i = 0; i < deletedThreads.size(); i++)
                {
                    JSONObject deletedThread = deletedThreads.getJSONObject(i);
                    String account = deletedThread.getString("owner_email");
                    String tid = deletedThread.getString("thread_id");
                    ThreadListCenter center = ThreadListCenter.obtainThreadListCenter(account, folderMap.get(account));
                    center.removeThreadById(tid);
                }
            }

            List<CMThread> threads = new ArrayList<>();
            if (object != null)
            {
                if (object.size() == 0 && isActiveLoadMore)
                {
                    ToastUtils.showShortToast(AppContext.getInstance(), "No more data");
                }

                // A threads array that is present but empty still counts as an update.
                bUpdated = true;
                for (int i = 0; i < object.size(); i++)
                {
                    JSONObject data = object.getJSONObject(i);
                    String account = data.getString("owner_email");
                    // Each thread is parsed from its nested "thread" object. Its owner and folder
                    // tag are set from owner_email, so it lands in the right center.
                    CMThread thread = JSON.parseObject(data.getJSONObject("thread").toJSONString(), CMThread.class);
                    thread.accountID = account;
                    thread.setFolder(folderMap.get(account));
                    ThreadListApi.setParticipantsOwner(account, thread);

                    threads.add(thread);
                }
            }

            //保存联系人集合
            ThreadListCenter.saveStrangers(threads);
            //缓存ThreadList
            for (CMThread thread : threads)
            {
                // Cached in memory before the callback, so getList already includes these threads
                // when the UI is notified.
                ThreadListCenter center = ThreadListCenter.obtainThreadListCenter(thread.accountID, thread.folderTag);
                center.cacheThreadInMem(thread);
            }

            callback.onSucceed(bUpdated, actionType);
            // These threads are saved to the store and their messages fetched only after the UI
            // has been notified.
            ThreadDao.insertOrUpdateThreads(threads);
            ThreadListCenter.fetchMessages(threads);
        }

        @Override
        public void onFailure(int i, String errorMessage, HttpResponse result, RequestParams params)
        {
            // The parent handler runs first, and then the loader reports the failure.
            super.onFailure(i, errorMessage, result, params);
            callback.onFailed();
        }

        private long getTailTime(JSONArray threads)
        {
            if (threads != null && threads.size() > 0)
            {
                JSONObject object = threads.getJSONObject(threads.size() - 1);
                // send_ts is in seconds and is scaled to milliseconds. For example "1500" becomes
                // 1500000. An empty or missing array gives 0.
                long sendts = Long.parseLong(object.getJSONObject("thread").getString("send_ts")) * 1000;
                return sendts;
            }

            return 0;
        }
    }
}
