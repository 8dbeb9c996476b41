/*
 * Talks to the thread endpoints of the mail service: paged thread-list sync for one folder, adding
 * and removing flags, and moving threads between folders. A sync runs on a pool thread, takes the
 * folder cursor lock and may take the account's batch-command lock, attaches pending batch
 * commands to the request, and hands both locks to ThreadListSyncListener, whose callbacks release
 * them, store the new cursor and convert the JSON threads. Flag and move calls group threads by
 * account token and send one request per token. setParticipantsOwner fills contact ids on each
 * parsed thread.
 */
package com.belrador.letterchat.api;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.AggregatedFolders;
import com.belrador.letterchat.center.ThreadListCenter;
import com.belrador.letterchat.common.ServiceApi;
import com.belrador.letterchat.common.ServiceApiWithFixedPool;
import com.belrador.letterchat.common.UrlContainer;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.data.store.IDHelper;
import com.belrador.letterchat.model.EmailFolderModel;
import com.belrador.letterchat.ui.activities.assistant.AssistantUtil;
import com.belrador.letterchat.utils.LogUtils;
import com.belrador.letterchat.utils.ThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpListener;

/**
 * CMThread get API.
 */
public class ThreadListApi {


    /**
     * Returns at once, and all work, including the account check, runs on ThreadPool.service. The
     * listener's two-argument onFailure is called directly for an unknown account or folder;
     * otherwise the listener gets the HTTP outcome and must release the locks taken here.
     */
    public static void threadListSync(final CMAccount account, final String folderTag,
                                       final CursorActionType type, final ThreadListSyncListener listener) {


        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                // The account must still be registered by mailbox, so a stale object already
                // removed from AccountCenter is rejected before any lock is taken.
                if (account == null || AccountCenter.getInstance().getAccountByMailbox(account.mailbox) == null) {
                    listener.onFailure(-1, "account invalid");
                    return;
                }
                RequestParams p = RequestParams.createPostRequestParams(UrlContainer.THREADS_LIST);
                // The cursor lock is held across the request and released in the listener's
                // onSucceed or onFailure, so the early return below must unlock it itself.
                CursorLocks.INSTANCE.lockFolderCursor(account.mailbox, folderTag);

                EmailFolderModel folder = account.getVirtualFolderByTag(folderTag);
                if (folder == null) {
                    CursorLocks.INSTANCE.unlockFolderCursor(account.mailbox, folderTag);
                    if (listener != null) {
                        listener.onFailure(-10202, "wrong folder:" + folderTag);
                    }
                    return;
                }

                p.put("token", account.cmToken);
                p.put("virtual_folder", folderTag);
                // A folder with no cursor yet sends an empty string rather than leaving out the
                // key.
                p.put("cursor", folder.cursor != null ? folder.cursor : "");
                p.put("actionType", type.name());
                // Asks for at most 10 threads per page.
                p.put("maxCount", String.valueOf(10));
                // opt is 0 when the sent-mail setting is on and 1 when it is off.
                p.put("opt", AppContext.getInstance().commonSetting.getSentMailSetting() ? (0+"") : (1+""));

                LogUtils.d("threadListSync add cmds begin.");
                // The batch lock is taken before popping so the queue is not changed mid-read.
                // When commands were popped, it stays held until the listener releases it after
                // success or restores the commands after failure; otherwise it is released right
                // away.
                BatchCommandManager.getInstance(account.mailbox).lockBatchCommand();
                List<BatchCommand> commands =
                        BatchCommandManager.getInstance(account.mailbox).popCommands();
                if (commands != null && !commands.isEmpty()) {
                    p.put("cmds", JSONArray.toJSONString(commands));
                } else {
                    BatchCommandManager.getInstance(account.mailbox).unlockBatchCommand();
                }

                LogUtils.d("threadListSync add cmds end.");
                // The listener carries this request's context because its callbacks get only the
                // response. commands is kept so a failed request can put them back in the queue.
                if (listener != null) {
                    listener.commands = commands;
                    listener.account = account.mailbox;
                    listener.folderTag = folderTag;
                    listener.action = type.name();
                }


                ServiceApiWithFixedPool.INSTANCE.doHttpRequest(p, listener);
            }
        });

    }

    /**
     * Requests are sent without waiting, and the outcome is only logged; no local thread state
     * changes here.
     */
    public static void threadUpdateAddFlag(String folderTag, String flag, List<CMThread> threadIds) {
        threadsUpdate(folderTag, flag, "add_flag", threadIds);
    }


    public static void threadUpdateDelFlag(String folderTag, String flag, List<CMThread> threadIds) {
        threadsUpdate(folderTag, flag, "del_flag", threadIds);
    }

    /**
     * Threads whose account no longer resolves are skipped. For example, three threads from two
     * accounts give two requests, one per cmToken, in HashMap order.
     */
    public static void threadsMove(List<CMThread> threads, String from, String to) {
        Map<String, List<String>> idsMap = new HashMap<>();
        for (CMThread thread : threads) {
            CMAccount ac = AccountCenter.getInstance().getAccountByMailbox(thread.accountID);
            if (ac != null) {
                List<String> ids = idsMap.get(ac.cmToken);
                if (ids == null) {
                    ids = new ArrayList<>();
                    idsMap.put(ac.cmToken, ids);
                }
                ids.add(thread.id);
            }
        }
        for (String token : idsMap.keySet()) {
            List<String> ids = idsMap.get(token);
            threadsMove(token, ids, from, to);
        }
    }

    /**
     * Uses the same grouping as threadsMove: ids are bucketed by account token, unknown accounts
     * are dropped, then one request is sent per token.
     */
    private static void threadsUpdate(String folderTag, String flag, String action, List<CMThread> threadIds) {
        Map<String, List<String>> idsMap = new HashMap<>();
        for (CMThread thread : threadIds) {
            CMAccount ac = AccountCenter.getInstance().getAccountByMailbox(thread.accountID);
            if (ac != null) {
                List<String> ids = idsMap.get(ac.cmToken);
                if (ids == null) {
                    ids = new ArrayList<>();
                    idsMap.put(ac.cmToken, ids);
                }
                ids.add(thread.id);
            }
        }
        for (String token : idsMap.keySet()) {
            List<String> ids = idsMap.get(token);
            threadsUpdate(token, folderTag, flag, action, ids);
        }
    }

    /**
     * action names the request key and flag is its value, so threadUpdateAddFlag sends
     * add_flag=flag and threadUpdateDelFlag sends del_flag=flag, with the ids as a JSON string
     * array.
     */
    private static void threadsUpdate(final String token, final String foldertag, final String flag, final String action, List<String> threadIds) {
        RequestParams p = RequestParams.createPostRequestParams(UrlContainer.THREADS_UPDATE);

        p.put("token", token);
        p.put(action, flag);
        p.put("virtual_folder", foldertag);

        p.put("threadids", JSONArray.toJSONString(threadIds));

        ServiceApi.getInstance().doHttpRequest(p, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                // Success is only logged; the local lists are not refreshed here.
                Log.d("result.context", "" + result.context.status);
            }


            @Override
            public void onFailure(int code, String message, HttpResponse result, RequestParams params) {
                LogUtils.e(action + ":" + flag + " to threads failed because:" + message);
            }
        });
    }

    private static void threadsMove(final String token, List<String> threads, final String from, final String to) {

        RequestParams p = RequestParams.createPostRequestParams(UrlContainer.THREADS_MOVE);

        p.put("token", token);

        p.put("from_folder", from);
        p.put("to_folder", to);

        p.put("threadids", JSONArray.toJSONString(threads));
        ServiceApi.getInstance().doHttpRequest(p, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                // The account is looked up again by token, and nothing is refreshed if it no
                // longer exists. Otherwise the source folder's list is refreshed, and the target's
                // too unless it is a category folder.
                CMAccount account = AccountCenter.getInstance().getAccountByCMToken(token);
                if (account == null) {
                    return;
                }
                ThreadListCenter.obtainThreadListCenter(account.mailbox, from).updateNew(null);
                if (!AssistantUtil.isCategory(to)) {
                    ThreadListCenter.obtainThreadListCenter(account.mailbox, to).updateNew(null);
                }
            }


            @Override
            public void onFailure(int code, String message, HttpResponse result, RequestParams params) {
                LogUtils.e("move " + from + ":" + to + " failed.");
            }
        });

    }

    /**
     * Gives every participant an id through ApiUtil.strangerMakeId and stores the derived ids on
     * the thread. from is passed even when null, but fromId is set only when from exists. toIds,
     * ccIds and bccIds are always reassigned, even for null or empty lists.
     */
    public static void setParticipantsOwner(String accountId, CMThread thread) {

        ApiUtil.strangerMakeId(accountId, thread.from);
        if (thread.from != null) {
            thread.fromId = IDHelper.contactId(thread.from);
        }

        if (thread.to != null && !thread.to.isEmpty()) {
            for (CMContact contact : thread.to) {
                ApiUtil.strangerMakeId(accountId, contact);
            }
        }
        thread.toIds = IDHelper.contactIds(thread.to);

        if (thread.cc != null && !thread.cc.isEmpty()) {
            for (CMContact contact : thread.cc) {
                ApiUtil.strangerMakeId(accountId, contact);
            }
        }
        thread.ccIds = IDHelper.contactIds(thread.cc);

        if (thread.bcc != null && !thread.bcc.isEmpty()) {
            for (CMContact contact : thread.bcc) {
                ApiUtil.strangerMakeId(accountId, contact);
            }
        }
        thread.bccIds = IDHelper.contactIds(thread.bcc);




    }

    /**
     * The callbacks rely on commands, account, folderTag and action being set by threadListSync
     * before the request starts. Subclasses see only the parsed onSuccess or the two-argument
     * onFailure.
     */
    public static abstract class ThreadListSyncListener implements HttpListener{

        List<BatchCommand> commands;
        String account;
        String folderTag;
        String action;


        abstract public void onFailure(int code, String message);
        abstract public void onSuccess(List<CMThread> data, List<String> deletedThreadIds, RequestParams params);


        @Override
        public void onSucceed(HttpResponse result, RequestParams params) {
            // An account removed during the request is treated as a failure, which also restores
            // the popped commands and frees both locks.
            boolean isAccountValid = AccountCenter.getInstance().getAccountByMailbox(account) != null;
            if (!isAccountValid) {
                onFailure(-1, "account invalid", result, params);
            } else {
                // The commands reached the server, so the batch lock is released without restoring
                // them.
                if (commands!= null && !commands.isEmpty()) {
                    BatchCommandManager.getInstance(account).unlockBatchCommand();
                }

                JSONObject dataObject = JSON.parseObject(result.data);
                JSONArray threads = dataObject.getJSONArray("threads");
                String cursor = dataObject.getString("cursor");
                boolean invalidate = dataObject.getBoolean("invalidate_local_cache");

                // When the server sets this flag, the cached list for this folder is cleared
                // before the new page is delivered.
                if (invalidate) {
                    ThreadListCenter.obtainThreadListCenter(account, folderTag).clearLocalCache();
                }

                // Paging Older also passes whether this page had any threads, so an empty page
                // reports false. Other actions store only the cursor.
                if (action != null && action.equals(CursorActionType.Older.name())) {
                    AccountCenter.getInstance().updateFolderCursor(account, folderTag, cursor, threads.size() > 0);
                } else  {
                    AccountCenter.getInstance().updateFolderCursor(account, folderTag, cursor);
                }
                CursorLocks.INSTANCE.unlockFolderCursor(account, folderTag);

                // When aggregated folders come back, each known aggregated folder missing from the
                // new list has its thread removed from the All: list by folder id. The stored list
                // is then replaced.
                if (dataObject.containsKey("aggregated_virtual_folders")) {


                    List<EmailFolderModel> category = AccountApi.processList(dataObject.getJSONArray("aggregated_virtual_folders").toJSONString(), "CATEGORY:");
                    if (category != null) {
                        List<EmailFolderModel> categoryList = AggregatedFolders.getInstance().getAggregatedFolders();
                        for (EmailFolderModel model : categoryList) {
                            if (!category.contains(model)) {
                                ThreadListCenter.obtainThreadListCenter(account, "All:").removeThreadById(model.id);
                            }
                        }
                        AggregatedFolders.getInstance().setAggregatedFolders(category);
                    }
                }
                // Deleted ids and converted threads go to the subclass together, after the cursor
                // and the locks are already settled.
                List<String> deleted_threads = ApiUtil.jsonArrayToStringList(dataObject.getJSONArray("deleted_thread_id_list"));
                LogUtils.e("ThreadListSync:" + cursor + " size=" + threads.size() + " invalidate:" + invalidate + " deleted_thread_id_list: " + deleted_threads.size());
                onSuccess(convertRaw(threads, account, folderTag), deleted_threads, params);
            }
        }

        @Override
        public void onFailure(int code, String message, HttpResponse result, RequestParams params) {
            // Popped commands are put back into the queue before unlocking, so a later sync can
            // pop them again. The cursor lock is then freed and the failure is reported to the
            // subclass.
            if (commands != null && !commands.isEmpty()) {
                BatchCommandManager.getInstance(account).restoreCommands(commands);
                BatchCommandManager.getInstance(account).unlockBatchCommand();
            }
            CursorLocks.INSTANCE.unlockFolderCursor(account, folderTag);
            onFailure(code, message);
        }

        /**
         * Each raw JSON object is parsed into a CMThread, tagged with the account and the folder
         * of this sync, and given participant ids. The list keeps the array's order.
         */
        List<CMThread> convertRaw(JSONArray raw, String account, String folder) {
            List<CMThread> list = new ArrayList<>();
            for (int i = 0; i < raw.size(); i++) {
                CMThread thread = JSON.parseObject(raw.getJSONObject(i).toJSONString(), CMThread.class);
                thread.accountID = account;
                thread.setFolder(folder);
                setParticipantsOwner(account, thread);

                list.add(thread);
            }
            return list;
        }

    }

}
