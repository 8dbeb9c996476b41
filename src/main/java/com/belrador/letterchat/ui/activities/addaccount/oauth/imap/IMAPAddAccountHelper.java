/*
 * Turns the add-account form's IMAPSetting into a CMAccount and a CMIMAPToken and registers them
 * through AccountApi.registerAccount. It returns the HttpCall so the caller can cancel the
 * request. The token is serialized with fastjson and sent beside the account, and which of its
 * fields get filled depends on setting.type. On success the server's reply updates the account
 * before AccountCenter stores it. The ILoginListener hears either outcome only through
 * CommonUtils.runOnMainThread.
 */
package com.belrador.letterchat.ui.activities.addaccount.oauth.imap;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrador.letterchat.api.AccountApi;
import com.belrador.letterchat.api.MetaParser;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.common.ServiceApi;
import com.belrador.letterchat.common.exception.CMException;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMIMAPToken;
import com.belrador.letterchat.ui.activities.addaccount.ILoginListener;
import com.belrador.letterchat.ui.activities.addaccount.IMAPSetting;
import com.belrador.letterchat.utils.CommonUtils;

import vic.common.network.HttpCall;
import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;

public class IMAPAddAccountHelper {

    /**
     * Only type, credentials and server fields are copied onto the token. Any field left unset
     * keeps whatever default CMIMAPToken gives it, and a blank setting.type is handled by the
     * IMAP-style branch further down.
     */
    public HttpCall login(IMAPSetting setting, final ILoginListener listener) {
        final CMAccount account = new CMAccount();
        account.mailbox = setting.email;
        account.provider = setting.provider;
        final CMIMAPToken token = new CMIMAPToken();
        if (!TextUtils.isEmpty(setting.type)) {
            token.type = setting.type;
            // Any type other than "imap" or "exchange" leaves the token with only its type set.
            if (setting.type.equals("imap")) {
                token.password = setting.imapPwd;
                token.server_host = setting.imapServer;
                token.username = setting.username;
                if (!TextUtils.isEmpty(setting.imapPort)) {
                    try {
                        // A port such as "993" becomes 993. Text like "abc" throws
                        // NumberFormatException, which is only printed, so server_port keeps its
                        // default and registration still goes ahead.
                        token.server_port = Integer.parseInt(setting.imapPort);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // imapSecurity is a Boolean with three states: null leaves security untouched,
                // true maps to 1 and false to 0. The SMTP flag below follows the same rule.
                if (setting.imapSecurity != null) {
                    if (setting.imapSecurity) {
                        token.security = 1;
                    } else {
                        token.security = 0;
                    }
                }
                token.smtp_host = setting.smtpServer;
                if (!TextUtils.isEmpty(setting.smtpPort)) {
                    try {
                        token.smtp_port = Integer.parseInt(setting.smtpPort);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (setting.smtpSecurity != null) {
                    if (setting.smtpSecurity) {
                        token.smtp_security = 1;
                    } else {
                        token.smtp_security = 0;
                    }
                }
            } else if (setting.type.equals("exchange")) {
                token.password = setting.exPwd;
                token.exServer = setting.exServer;
                token.exDomain = setting.exDomain;
                token.exAccount = setting.exAccount;
            }
        } else {
            // With no type given, the token is built exactly as in the "imap" branch, except that
            // token.type stays unset.
            token.password = setting.imapPwd;
            token.server_host = setting.imapServer;
            token.username = setting.username;
            if (!TextUtils.isEmpty(setting.imapPort)) {
                try {
                    token.server_port = Integer.parseInt(setting.imapPort);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (setting.imapSecurity != null) {
                if (setting.imapSecurity) {
                    token.security = 1;
                } else {
                    token.security = 0;
                }
            }
            token.smtp_host = setting.smtpServer;
            if (!TextUtils.isEmpty(setting.smtpPort)) {
                try {
                    token.smtp_port = Integer.parseInt(setting.smtpPort);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (setting.smtpSecurity != null) {
                if (setting.smtpSecurity) {
                    token.smtp_security = 1;
                } else {
                    token.smtp_security = 0;
                }
            }
        }
        // The whole token object goes over as one JSON string, so renaming a CMIMAPToken field
        // changes what the server receives.
        return AccountApi.registerAccount(account, JSON.toJSONString(token), new ServiceApi.HttpResultListener<String>(String.class) {
            @Override
            public void onSuccess(String data, RequestParams params) {
                JSONObject jsonObject = JSON.parseObject(data);
                // The server's email, when present, replaces the typed address, and its token
                // becomes cmToken. The account is added to AccountCenter before the listener runs,
                // so whatever the listener opens can already find it.
                if (jsonObject.containsKey("email")) {
                    account.mailbox = jsonObject.getString("email");
                }
                if (jsonObject.containsKey("token")) {
                    account.cmToken = jsonObject.getString("token");
                }
                AccountCenter.getInstance().addAccount(account);
                CommonUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess();
                    }
                });
            }

            @Override
            public void handleMeta(JSONObject data, RequestParams params) {
                // Meta data is parsed against this same account instance, the one onSuccess later
                // stores.
                MetaParser.withAccount(account).parseMetaData(data);
            }

            @Override
            public void onFailure(final int code, final String error, HttpResponse result, RequestParams params) {
                // The HTTP code and error text are wrapped in a CMException and handed on through
                // runOnMainThread.
                CommonUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new CMException(code, error));
                    }
                });
            }
        });

    }
}
