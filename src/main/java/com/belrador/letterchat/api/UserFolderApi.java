/*
 * Sends the user's folder names and auth token as a POST to the user-folders update endpoint and
 * reports the result to the caller's listener.
 */
package com.belrador.letterchat.api;

import com.alibaba.fastjson.JSON;
import com.belrador.letterchat.common.ServiceApi;
import com.belrador.letterchat.common.UrlContainer;

import java.util.List;

import vic.common.network.RequestParams;
import vic.common.network.listener.HttpListener;

/**
 * User folder API.
 */
public class UserFolderApi {


    public static void userFoldersUpdate(String authToken, List<String> user_folders, HttpListener listener) {
        RequestParams p = new RequestParams();
        p.setHttpMethod(RequestParams.HttpMethod.POST);
        p.setUrl(UrlContainer.USERFOLDERS_UPDATE);
        // A null or empty list leaves out the user_folders key entirely, so only the token is
        // sent.
        if (user_folders != null && user_folders.size() != 0){
            p.put("user_folders", JSON.toJSONString(user_folders));
        }
        p.put("token", authToken);

        ServiceApi.getInstance().doHttpRequest(p, listener);

    }

}
