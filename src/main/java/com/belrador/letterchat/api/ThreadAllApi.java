/*
 * Fetches thread lists for several mail accounts in one batched request and sends each account's
 * queued batch commands along with it. listAll builds the request on a pool thread. It locks each
 * account's folder cursor and, when commands are pending, that account's command queue.
 * ThreadAllListener releases those locks when the answer arrives and restores unsent commands on
 * failure. Subclasses supply onSucceedExtended to consume the response while the folder cursors
 * are still locked.
 */
package com.belrador.letterchat.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.common.ServiceApiWithFixedPool;
import com.belrador.letterchat.common.UrlContainer;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.ui.activities.thread.loader.AllLoaderCursorManager;
import com.belrador.letterchat.utils.LogUtils;
import com.belrador.letterchat.utils.ThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpListener;

public class ThreadAllApi {

    /**
     * folderTags maps each mailbox to the virtual folder to list. The listener's fields are
     * overwritten here, so one listener instance cannot serve two concurrent calls.
     */
    public static void listAll(final Map<String, String> folderTags, final CursorActionType actionType, final ThreadAllListener listener) {

        ThreadPool.service.execute(new Runnable() {
            @Override
            public void run() {
                RequestParams requestParams = RequestParams.createPostRequestParams(UrlContainer.THREADS_ALL);
                requestParams.put("actionType", actionType.name());
                // Sends "0" when the sent-mail setting is on and "1" otherwise.
                requestParams.put("opt", AppContext.getInstance().commonSetting.getSentMailSetting() ? "0" : "1" + "");

                final int num_of_conversations = 10;
                requestParams.put("maxCount", String.valueOf(num_of_conversations));

                JSONArray payloads = new JSONArray();
                List<BatchCommand> commandsAll = new ArrayList<>();
                Map<String, List<BatchCommand>> accountCmds = new HashMap<>();
                // The listener gets the commands map before any command is popped, so an early
                // failure below can still restore commands taken for earlier accounts. For
                // example, with accounts A and B where B is unknown, A's popped commands go back
                // to its queue.
                listener.commands = accountCmds;
                listener.folderTags = folderTags;
                listener.type = actionType;
                for (String acc : folderTags.keySet()) {
                    CMAccount account = AccountCenter.getInstance().getAccountByMailbox(acc);
                    // An unknown mailbox aborts the whole batch before any request is sent.
                    if (account == null) {
                        listener.onFailure(-1, "account invalid", null, requestParams);
                        return;
                    }
                    JSONObject payloadItem = new JSONObject();
                    String tag = folderTags.get(account.mailbox);
                    // The cursor is locked before it is read. It stays locked until the listener's
                    // unlockFolderCursor runs, on success or on failure.
                    CursorLocks.INSTANCE.lockFolderCursor(account.mailbox, tag);
                    AllLoaderCursorManager.AllLoaderCursor cursor = AllLoaderCursorManager.INSTANCE.getAllLoaderCursor(acc, tag);

                    payloadItem.put("token", account.cmToken);
                    if (cursor != null && !TextUtils.isEmpty(cursor.cursor)) {
                        LogUtils.e("cursor",account.mailbox+" "+cursor.cursor);
                        payloadItem.put("cursor", cursor.cursor);
                    }
                    payloadItem.put("virtual_folder",tag);
                    payloads.add(payloadItem);

                    LogUtils.d("threadListSync add cmds begin.");
                    BatchCommandManager.getInstance(account.mailbox).lockBatchCommand();
                    // Pending commands are taken out of the queue, and each is stamped with its
                    // account's token. The queue lock is kept only when commands were taken;
                    // otherwise it is released at once.
                    List<BatchCommand> backupCmds = BatchCommandManager.getInstance(account.mailbox).popCommands();
                    if (backupCmds != null && !backupCmds.isEmpty()) {
                        for (BatchCommand command : backupCmds) {
                            command.params.put("token", account.cmToken);
                            commandsAll.add(command);
                        }
                        accountCmds.put(account.mailbox, backupCmds);
                    } else {
                        BatchCommandManager.getInstance(account.mailbox).unlockBatchCommand();
                    }
                    LogUtils.d("threadListSync add cmds end.");
                }
                // All accounts' commands travel in one flat array, next to one payload per
                // account.
                requestParams.put("cmds", JSONArray.toJSONString(commandsAll));
                requestParams.put("payloads", payloads.toJSONString());
                LogUtils.e("ThreadAllApi: accounts " + folderTags.keySet());
                ServiceApiWithFixedPool.INSTANCE.doHttpRequest(requestParams, listener);
            }
        });
    }

    //////////////////////////////////////
    //////LISTENER
    //////////////////////////////////////

    public static abstract class ThreadAllListener implements HttpListener {
        Map<String, List<BatchCommand>> commands;
        Map<String, String> folderTags;
        protected CursorActionType type;

        @Override
        public void onSucceed(HttpResponse result, RequestParams params) {
            //check account info
            boolean flag = true;
            // Before success is reported, every mailbox is checked again. If any account was
            // removed in the meantime, the response is treated as a failure, which restores the
            // commands.
            for (String acc : folderTags.keySet()) {
                CMAccount account = AccountCenter.getInstance().getAccountByMailbox(acc);
                if (account == null) {
                    flag = false;
                    break;
                }
            }
            if(!flag)
                onFailure(-1,"account invalid",result,params);
            else {
                // Commands that were sent are not restored; only the queues that kept their lock
                // are unlocked.
                if (commands != null) {
                    for (String acc : commands.keySet()) {
                        if (commands.get(acc) != null && !commands.get(acc).isEmpty()) {
                            BatchCommandManager.getInstance(acc).unlockBatchCommand();
                        }
                    }
                }
                // Runs before the cursors are unlocked, so the subclass handles the page while
                // those cursors are still locked.
                onSucceedExtended(result,params);
                unlockFolderCursor();
            }
        }

        @Override
        public void onFailure(int code, String message, HttpResponse result, RequestParams params) {
            // Popped commands go back to their queues before the lock is released, so queued work
            // is kept when the request fails.
            if (commands != null) {
                for (String acc : commands.keySet()) {
                    List<BatchCommand> backupCmds = commands.get(acc);
                    if (backupCmds != null && !backupCmds.isEmpty()) {
                        BatchCommandManager.getInstance(acc).restoreCommands(backupCmds);
                        BatchCommandManager.getInstance(acc).unlockBatchCommand();
                    }
                }
            }
            unlockFolderCursor();
        }

        public abstract void onSucceedExtended(HttpResponse result, RequestParams params);


        public void unlockFolderCursor() {
            for(String acc : folderTags.keySet()){
                String tag = folderTags.get(acc);
                CursorLocks.INSTANCE.unlockFolderCursor(acc, tag);
            }
        }
    }
}
