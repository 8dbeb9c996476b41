/*
 * Posts the given token under the "tokens" key to the traffic URL through the shared ServiceApi,
 * and leaves the whole response to the caller's listener.
 */
package com.belrador.letterchat.api;

import com.belrador.letterchat.common.ServiceApi;
import com.belrador.letterchat.common.UrlContainer;

import vic.common.network.RequestParams;
import vic.common.network.listener.HttpListener;

public class DataSavingApi {
    public static void traffic(String token, HttpListener listener) {
        RequestParams params = RequestParams.createPostRequestParams(UrlContainer.TRAFFIC);
        params.put("tokens", token);

        ServiceApi.getInstance().doHttpRequest(params, listener);
    }
}
