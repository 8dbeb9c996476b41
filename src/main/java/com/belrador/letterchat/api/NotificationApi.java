/*
 * Saves and fetches an account's push notification settings on the server and reports each outcome
 * as an app-wide broadcast instead of a return value. Callers fire a request and then listen for
 * "ACTION_SET_NOTIFICATION" or "ACTION_GET_NOTIFICATION", with 1048580 sent on success and 1048581
 * on failure. A fetched result arrives as a NotificationModel in the broadcast bundle under
 * "item".
 */
package com.belrador.letterchat.api;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.common.ServiceApi;
import com.belrador.letterchat.common.UrlContainer;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.model.NotificationModel;

import vic.common.network.HttpCall;
import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpListener;

public class NotificationApi {
    /**
     * Value written into enable_sns when the fetch response has no top-level enable_sns key.
     */
    public static final String DEFAULT_ENABLE_SNS = "1";

    /**
     * Passes the model's fields in the positional order of the eleven-argument overload: mailType
     * becomes important_only, previews becomes preview_only and disturb becomes do_not_disturb.
     * The returned call handle is dropped, so a call made this way cannot be cancelled.
     */
    public static void setNotification(CMAccount cmAccount, NotificationModel notificationModel) {
        setNotification(cmAccount.cmToken, notificationModel.enable_sns, notificationModel.mailType, notificationModel.previews, notificationModel.disturb,
                notificationModel.fromHour, notificationModel.fromMin, notificationModel.toHour, notificationModel.toMin, notificationModel.silent, notificationModel.ignore);
    }

    /**
     * Every value is a string and is posted unchanged. The do-not-disturb window is split into
     * separate hour and minute fields, so a window from 22:30 to 7:00 travels as from 22 and 30,
     * to 7 and 0.
     */
    public static HttpCall setNotification(String token, String enable_sns, String important_only, String preview_only, String do_not_disturb,
                                           String from_hour, String from_min, String to_hour, String to_min,
                                           String silent, String ignore) {
        RequestParams requestParams = new RequestParams();
        requestParams.setHttpMethod(RequestParams.HttpMethod.POST);
        requestParams.setUrl(UrlContainer.SET_NOTIFICATION);
        requestParams.put("token", token);
        requestParams.put("enable_sns", enable_sns);
        requestParams.put("important_only", important_only);
        requestParams.put("preview_only", preview_only);
        requestParams.put("do_not_disturb", do_not_disturb);
        requestParams.put("do_not_disturb_from_hour", from_hour);
        requestParams.put("do_not_disturb_from_min", from_min);
        requestParams.put("do_not_disturb_to_hour", to_hour);
        requestParams.put("do_not_disturb_to_min", to_min);
        requestParams.put("do_not_disturb_silent", silent);
        requestParams.put("do_not_disturb_ignore", ignore);
        return ServiceApi.getInstance().doHttpRequest(requestParams, new HttpListener() {

            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                // The success broadcast carries no bundle, so receivers learn only that the save
                // went through.
                AppContext.getBroadcast().sendBroadcast("ACTION_SET_NOTIFICATION", 1048580);
            }

            @Override
            public void onFailure(int code, String message, HttpResponse result, RequestParams params) {
                AppContext.getBroadcast().sendBroadcast("ACTION_SET_NOTIFICATION", 1048581);
            }
        });
    }

    public static void getNotification(String token) {
        RequestParams requestParams = new RequestParams();
        requestParams.setHttpMethod(RequestParams.HttpMethod.POST);
        requestParams.setUrl(UrlContainer.GET_NOTIFICATION);
        requestParams.put("token", token);
        ServiceApi.getInstance().doHttpRequest(requestParams, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                // The model is parsed from the JSON string under "settings", but enable_sns is
                // read from the top level of the response, not from that nested object.
                NotificationModel settings = JSON.parseObject(result.getResultJSONObject().getString("settings"),NotificationModel.class);
                // A missing key falls back to "1"; a present key is copied exactly as the server
                // returned it.
                if(result.getResultJSONObject().containsKey("enable_sns")){
                    settings.enable_sns =   result.getResultJSONObject().getString("enable_sns");
                }else{
                    settings.enable_sns = DEFAULT_ENABLE_SNS;
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("item", settings);
                AppContext.getBroadcast().sendBroadcast("ACTION_GET_NOTIFICATION", 1048580, bundle);
            }

            @Override
            public void onFailure(int code, String message, HttpResponse result, RequestParams params) {
                AppContext.getBroadcast().sendBroadcast("ACTION_GET_NOTIFICATION", 1048581);
            }
        });
    }
}
