/*
 * Registers a mail account with the backend for three providers. Each method builds a CMAccount
 * with a provider tag and passes the auth code or token to AccountApi.registerAccount with its own
 * callback object. In that callback, onSuccess sets the ret flag and copies the email and token
 * from the response into the account. handleMeta adds the account to AccountCenter and notifies
 * the listener only if ret is already set, so registration needs onSuccess to run before
 * handleMeta. Failures reach the listener as a CMException, posted to the main thread like
 * success.
 */
package com.belrador.letterchat.ui.activities.addaccount.oauth.google;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrador.letterchat.api.AccountApi;
import com.belrador.letterchat.api.MetaParser;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.common.ServiceApi;
import com.belrador.letterchat.common.exception.CMException;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.ui.activities.addaccount.ILoginListener;
import com.belrador.letterchat.utils.CommonUtils;

import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;

public class GMailLoginHelper {

    String serverClientId = "<server-client-id>";

    /**
     * The mailbox is preset from the caller's email, and an "email" key in the response or meta
     * JSON overwrites it.
     */
    public void gmailLogin(final String email, String authCode, final ILoginListener listener) {
        final CMAccount account = new CMAccount();
        account.mailbox = email;
        account.provider = "gmail";
        AccountApi.registerAccount(account, authCode, new ServiceApi.HttpResultListener<String>(String.class) {
            // The flag belongs to this one request's callback object and is what lets handleMeta
            // know whether the request succeeded.
            boolean ret = false;

            @Override
            public void onSuccess(String s, RequestParams requestParams) {
                ret = true;
                // Keys missing from the response leave the preset mailbox and the token unchanged.
                JSONObject json = JSON.parseObject(s);
                if (json.containsKey("email")) {
                    account.mailbox = json.getString("email");
                }
                if (json.containsKey("token")) {
                    account.cmToken = json.getString("token");
                }
            }

            @Override
            public void handleMeta(JSONObject json, RequestParams params) {
                // An email in the meta JSON replaces whatever onSuccess stored, so it is the last
                // value the account gets.
                if (json.containsKey("email")) {
                    account.mailbox = json.getString("email");
                }
                if (ret) {
                    // The account is added to AccountCenter on the callback's thread before the
                    // listener's notification is posted to the main thread.
                    AccountCenter.getInstance().addAccount(account);
                    CommonUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess();
                        }
                    });
                }
                // Meta parsing runs whether or not the request succeeded, always against this
                // request's account object.
                MetaParser.withAccount(account).parseMetaData(json);
            }

            @Override
            public void onFailure(final int errCode, final String errMsg, HttpResponse httpResponse, RequestParams requestParams) {
                // Clearing the flag keeps a later handleMeta on this callback from registering the
                // account or reporting success.
                ret = false;
                CommonUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new CMException(errCode, errMsg));
                    }
                });
            }
        });
    }

    /**
     * No mailbox is known up front here, so the account only gets one if the response or meta JSON
     * carries "email".
     */
    public void yahooLogin(final String authCode, final ILoginListener listener) {
        final CMAccount account = new CMAccount();
        account.provider = "yahoo";
        AccountApi.registerAccount(account, authCode, new ServiceApi.HttpResultListener<String>(String.class) {
            boolean ret = false;

            @Override
            public void onSuccess(String s, RequestParams params) {
                ret = true;
                JSONObject json = JSON.parseObject(s);
                if (json.containsKey("email")) {
                    account.mailbox = json.getString("email");
                }
                if (json.containsKey("token")) {
                    account.cmToken = json.getString("token");
                }
            }

            @Override
            public void handleMeta(JSONObject json, RequestParams params) {
                if (json.containsKey("email")) {
                    account.mailbox = json.getString("email");
                }
                if (ret) {
                    AccountCenter.getInstance().addAccount(account);
                    CommonUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess();
                        }
                    });
                }
                MetaParser.withAccount(account).parseMetaData(json);
            }

            @Override
            public void onFailure(final int errCode, final String errMsg, HttpResponse httpResponse, RequestParams requestParams) {
                ret = false;
                CommonUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new CMException(errCode, errMsg));
                    }
                });
            }
        });
    }

    /**
     * The provider tag is "windows", and the token argument goes where the other methods pass an
     * auth code.
     */
    public void outlookLogin(String mail, String token, final ILoginListener listener) {
        final CMAccount account = new CMAccount();
        account.mailbox = mail;
        account.provider = "windows";
        AccountApi.registerAccount(account, token, new ServiceApi.HttpResultListener<String>(String.class) {
            boolean ret = false;

            @Override
            public void onSuccess(String s, RequestParams params) {
                ret = true;
                JSONObject json = JSON.parseObject(s);
                if (json.containsKey("email")) {
                    account.mailbox = json.getString("email");
                }
                if (json.containsKey("token")) {
                    account.cmToken = json.getString("token");
                }
            }

            @Override
            public void handleMeta(JSONObject json, RequestParams params) {
                if (json.containsKey("email")) {
                    account.mailbox = json.getString("email");
                }
                if (ret) {
                    AccountCenter.getInstance().addAccount(account);
                    CommonUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess();
                        }
                    });
                }
                MetaParser.withAccount(account).parseMetaData(json);
            }

            @Override
            public void onFailure(final int errCode, final String errMsg, HttpResponse httpResponse, RequestParams requestParams) {
                ret = false;
                CommonUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new CMException(errCode, errMsg));
                    }
                });
            }
        });
    }
}
