/*
 * Reports purchases and checks subscription status with the server, keeping the stored VIP flag,
 * the VIP data and PayManager in step with each answer. Each call posts one request and signals
 * its outcome by broadcasting "ACTION_VIP_UPLOAD" or "ACTION_VIP_CHECK", with 1048580 on success
 * and 1048581 on failure. The failure broadcast carries the server message under "message".
 */
package com.belrador.letterchat.api;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.common.ServiceApi;
import com.belrador.letterchat.common.UrlContainer;
import com.belrador.letterchat.pay.PayManager;

import vic.common.network.HttpCall;
import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpListener;

public class PayApi {
    /**
     * Posts the purchase JSON as given. On success the user is marked VIP at once, the VIP cache
     * is cleared and PayManager is told, all before the broadcast goes out, so receivers already
     * see the new state.
     */
    public static HttpCall uploadPayResult(String purchaseJson) {
        RequestParams requestParams = new RequestParams();
        requestParams.setHttpMethod(RequestParams.HttpMethod.POST);
        requestParams.setUrl(UrlContainer.VIP_SUBSCRIPTION);
        requestParams.put("purchase", purchaseJson);
        return ServiceApi.getInstance().doHttpRequest(requestParams, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                Bundle bundle = new Bundle();
                AppContext.getInstance().commonSetting.setVIPStatus(true);
                AppContext.getInstance().commonSetting.setVIPCache(null);
                PayManager.getInstance().onVipStatusChanged(true);
                AppContext.getBroadcast().sendBroadcast("ACTION_VIP_UPLOAD", 1048580);
            }

            @Override
            public void onFailure(int code, String message, HttpResponse result, RequestParams params) {
                Bundle bundle = new Bundle();
                bundle.putString("message", message);
                AppContext.getBroadcast().sendBroadcast("ACTION_VIP_UPLOAD", 1048581, bundle);
            }
        });
    }

    /**
     * Checks every account whose token is still valid in a single request: their mailboxes go
     * under "emails", and the first such account's token authenticates the call.
     */
    public static HttpCall checkVip() {
        RequestParams requestParams = new RequestParams();
        requestParams.setHttpMethod(RequestParams.HttpMethod.POST);
        requestParams.setUrl(UrlContainer.VIP_SUBSCRIPTION_CHECK);
        requestParams.put("emails", AccountCenter.getInstance().getStringWithoutInvalidToken());
        // With no valid account the token field is left out entirely rather than sent empty.
        if (AccountCenter.getInstance().getAccountListWithoutInvalidToken().size() > 0) {
            requestParams.put("token", AccountCenter.getInstance().getAccountListWithoutInvalidToken().get(0).cmToken);
        }
        return ServiceApi.getInstance().doHttpRequest(requestParams, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                // Any non-empty body means the subscription is active and is stored as the VIP
                // info. An empty or null body clears both the flag and the info. PayManager is
                // notified in both branches before the broadcast.
                if (!TextUtils.isEmpty(result.data)) {
                    AppContext.getInstance().commonSetting.setVIPStatus(true);
                    AppContext.getInstance().commonSetting.setVIPInfo(result.data);
                    PayManager.getInstance().onVipStatusChanged(true);
                }else{
                    AppContext.getInstance().commonSetting.setVIPStatus(false);
                    AppContext.getInstance().commonSetting.setVIPInfo(null);
                    PayManager.getInstance().onVipStatusChanged(false);
                }
                AppContext.getBroadcast().sendBroadcast("ACTION_VIP_CHECK", 1048580 );
            }

            @Override
            public void onFailure(int code, String message, HttpResponse result, RequestParams params) {
                Bundle bundle = new Bundle();
                bundle.putString("message", message);
                AppContext.getBroadcast().sendBroadcast("ACTION_VIP_CHECK", 1048581, bundle);
            }
        });
    }
}
