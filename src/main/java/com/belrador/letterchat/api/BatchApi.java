/*
 * Sends every queued offline command for one account to the batch endpoint in a single POST. It
 * takes the account's whole queue from BatchCommandManager, copies the account token into the
 * request and into each command's params, and sends the list as a JSON array under "cmds". On
 * failure the taken commands go back to the front of the queue, so a later call sends them again.
 */
package com.belrador.letterchat.api;

import com.alibaba.fastjson.JSONArray;
import com.belrador.letterchat.common.ServiceApi;
import com.belrador.letterchat.common.UrlContainer;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.utils.LogUtils;

import java.util.List;

import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpListener;

public class BatchApi {


    public static void batchCommands(final CMAccount account) {
        RequestParams params = RequestParams.createPostRequestParams(UrlContainer.BATCH);
        params.put("token", account.cmToken);
        // popCommands empties and saves the queue before the request is made, so restoreCommands
        // in onFailure is the only path that keeps these commands.
        final List<BatchCommand> commandList = BatchCommandManager.getInstance(account.mailbox).popCommands();
        for (BatchCommand uc : commandList) {
            uc.params.put("token", account.cmToken);
        }
        params.put("cmds", JSONArray.toJSONString(commandList));
        ServiceApi.getInstance().doHttpRequest(params, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                LogUtils.e("batchCommands ok.");
            }

            @Override
            public void onFailure(int code, String message, HttpResponse result, RequestParams params) {
                LogUtils.e("batchCommands error:" + code + " message:" + message);
                BatchCommandManager.getInstance(account.mailbox).restoreCommands(commandList);
            }
        });
    }


}
