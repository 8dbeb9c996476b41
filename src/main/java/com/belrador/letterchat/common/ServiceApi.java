/*
 * Configures the HTTP client for the server API on top of AbstractHttpApi. Every request gets
 * common parameters, and every error is rewritten or flagged before callers see it. handleMetaDate
 * reads the "client_errors" list from a response's meta. For the two statuses it handles, it
 * updates the listed mailboxes' local accounts, reloads contacts and broadcasts ACTION_LOGOFF with
 * the email. The nested listener classes turn a successful HttpResponse into one typed object or a
 * typed list before calling the subclass's onSuccess.
 */
package com.belrador.letterchat.common;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.common.lib.utils.ToastUtils;
import com.belrador.letterchat.api.AccountApi;
import com.belrador.letterchat.application.AppConfig;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.data.CMAccount;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import vic.common.network.AbstractHttpApi;
import vic.common.network.HttpError;
import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpListener;
import vic.common.network.utils.NameValuePair;

public class ServiceApi extends AbstractHttpApi {
    public static final int GET_DEFAULT_TOKEN_FAILED = -1000;
    public static final int ERROR_ANOTHER_LOGIN = 1003;
    public static final int ERROR_OAUTH_TOKEN_BROKEN = 1004;
    public static final int ERROR_NEED_REFRESH_OAUTH_TOKEN = 1005;
    /**
     * Read and set only by getInstance. Subclasses declare their own instance fields, so each
     * keeps a separate singleton.
     */
    private static ServiceApi instance;
    private static byte[] mLock = new byte[]{};


    protected ServiceApi() {
        super(AppContext.getInstance());
    }

    @Override
    public String agePeriodCacheName() {
        return "http_age.db";
    }

    /**
     * Creates the object on the first call while holding mLock, so concurrent first callers all
     * receive the same instance.
     */
    public static ServiceApi getInstance() {
        synchronized (mLock) {
            if (instance == null) {
                instance = new ServiceApi();
            }
            return instance;
        }
    }

    @Override
    public void handleMetaDate(HttpResponse response) {
        String metaDate = response.meta;
        if (!TextUtils.isEmpty(metaDate)) {
            JSONObject object = response.getMetaJSONObject();
            // Returns early when the meta parses to an empty object or has no client_errors key,
            // so only responses that name affected mailboxes change local accounts.
            if (object.isEmpty() || !object.containsKey("client_errors")) {
                return;
            }
            List<HttpResponse.HttpMetaStatus> list = response.parseArray(object.getString("client_errors"), HttpResponse.HttpMetaStatus.class);
            // Status 22 (disabled account) unregisters the account and marks it invalid and no
            // longer bound to this device. Status 20 below (deleted account) only marks it
            // invalid. Any other status changes nothing.
            if (response.context.status == 22) {
                //账号已经被停用
                if (list != null) {
                    for (HttpResponse.HttpMetaStatus item : list) {
                        if (!TextUtils.isEmpty(item.ownerEmail)) {
                            CMAccount account = AccountCenter.getInstance().getAccountByMailbox(item.ownerEmail);
                            if (account != null) {
                                AccountApi.unregisterAccount(account);
                                account.isValid = false;
                                //设置该账号在本机已失效
                                account.isBind2Device = false;
                                AccountCenter.getInstance().updateAccount(account);
                            }
                            // Contacts are reloaded and the logoff broadcast is sent for each item
                            // that carries an email, even when no local account matches that
                            // mailbox. A list with three such items therefore reloads and
                            // broadcasts three times.
                            ContactCenter.getInstance().reloadContacts();
                            Bundle bundle = new Bundle();
                            bundle.putString("email", item.ownerEmail);
                            AppContext.getBroadcast().sendBroadcast("ACTION_LOGOFF"
                                    , 1048580, bundle);
                        }
                    }
                }
            } else if (response.context.status == 20) {
                //账号被删除
                if (list != null) {
                    for (HttpResponse.HttpMetaStatus item : list) {
                        if (!TextUtils.isEmpty(item.ownerEmail)) {
                            CMAccount account = AccountCenter.getInstance().getAccountByMailbox(item.ownerEmail);
                            if (account != null) {
                                account.isValid = false;
                                AccountCenter.getInstance().updateAccount(account);
                            }
                            ContactCenter.getInstance().reloadContacts();
                            Bundle bundle = new Bundle();
                            bundle.putString("email", item.ownerEmail);
                            AppContext.getBroadcast().sendBroadcast("ACTION_LOGOFF"
                                    , 1048580, bundle);
                        }
                    }
                }
            }

        }
    }

    @Override
    public HttpError handleError(int code, String message, RequestParams param) {
        HttpError error = new HttpError(code, message);
        // 0: no network connection
        if (AppContext.networkState.getNetworkType() == 0) {
            error.code = -1003;
            error.message = "No Internet Connection";
        } else {
            switch (code) {

                // Code 2 shows the server's message as a short toast and returns the error
                // unchanged.
                case 2:
                    ToastUtils.showShortToast(AppContext.getInstance(), message);
                    break;

                case ERROR_OAUTH_TOKEN_BROKEN:/// OAUTH 全部取得失败
                case ERROR_NEED_REFRESH_OAUTH_TOKEN: /// Access Token 过期
                case ERROR_ANOTHER_LOGIN:
                    // The three token and login codes only set interceptEvent. Every other code
                    // passes through with its original code and message.
                    error.interceptEvent = true;
                    break;
                default:
                    break;
            }
        }
        return error;
    }

    /**
     * 配置通用的参数
     *
     * @param params
     * @param logId
     * @return
     */
    @Override
    public List<NameValuePair> configCommonParams(RequestParams params, String logId) {
        // Builds a new list for each request. apiversion and request_id are URL-encoded, while
        // app_version and platform are added as they are.
        List<NameValuePair> list = new ArrayList();
        // 通用的参数
        list.add(new NameValuePair("apiversion", URLEncoder.encode(UrlContainer.SERVER_VERSION_CODE)));
        list.add(new NameValuePair("request_id", URLEncoder.encode(logId)));
        // 2: wifi
        String netWorkType = AppContext.networkState.getNetworkType() == 2 ?
                "true" : "false";
        list.add(new NameValuePair("wifi", netWorkType));
        list.add(new NameValuePair("app_version", AppConfig.APP_VERSION_NAME));
        list.add(new NameValuePair("platform", "android"));
        return list;
    }



    /**
     * Converts the result with getResult(cls) and hands the typed object to onSuccess, so cls must
     * be the class the response result maps to.
     */
    public static abstract class HttpResultListener<T extends Serializable> implements HttpListener {

        Class<T> cls;

        public HttpResultListener(Class<T> cls) {
            this.cls = cls;
        }

        @Override
        public void onSucceed(HttpResponse result, RequestParams params) {
            T response = result.getResult(cls);
            onSuccess(response, params);
        }

        public abstract void onSuccess(T t, RequestParams params);
        public void handleMeta(JSONObject meta, RequestParams params) {

        }
    }

    /**
     * Works like HttpResultListener, but parses the result with getList(cls) and passes the whole
     * list to onSuccess.
     */
    public static abstract class HttpResultListListener<T extends Serializable> implements HttpListener {

        Class<T> cls;

        public HttpResultListListener(Class<T> cls) {
            this.cls = cls;
        }

        @Override
        public void onSucceed(HttpResponse result, RequestParams params) {
            List<T> list = result.getList(cls);
            onSuccess(list, params);
        }

        public abstract void onSuccess(List<T> list, RequestParams params);
    }
}
