/*
 * Copies fields from server meta JSON into a CMAccount and announces the results through app
 * broadcasts. parseMetaData dispatches the "profile", "config" and "provider" sections to their
 * parsers, and each parser can also be called alone and returns this for chaining. Every parser
 * does nothing when its input or the account is null, so a parser made by get() needs setAccount
 * first.
 */
package com.belrador.letterchat.api;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.ui.activities.addaccount.IMAPSetting;

public class MetaParser {
    private CMAccount account;

    private static final String PROFILE_KEY = "profile";
    private static final String CONFIG_KEY = "config";
    private static final String PROVIDER_RESULT = "provider";

    private MetaParser() {

    }

    private MetaParser(CMAccount account) {
        this.account = account;
    }

    public static MetaParser get() {
        return new MetaParser();
    }

    public static MetaParser withAccount(CMAccount account) {
        return new MetaParser(account);
    }

    public MetaParser setAccount(CMAccount account) {
        this.account = account;
        return this;
    }

    /**
     * Each section is parsed only if its key is present, in the order profile, config, provider.
     */
    public MetaParser parseMetaData(JSONObject metaData) {
        if (metaData != null) {
            if (metaData.containsKey(PROFILE_KEY)) {
                parseProfileData(metaData.getJSONObject(PROFILE_KEY));
            }
            if (metaData.containsKey(CONFIG_KEY)) {
                parseConfigData(metaData.getJSONObject(CONFIG_KEY));
            }
            if (metaData.containsKey(PROVIDER_RESULT)) {
                parseProviderResult(metaData.getJSONObject(PROVIDER_RESULT));
            }
        }

        return this;
    }

    /**
     * Only keys present in the profile overwrite account fields, so absent ones keep their earlier
     * values. The broadcast bundle carries just the fields that were set. The account is then
     * saved, and its contact is added again even when no key matched.
     */
    public MetaParser parseProfileData(JSONObject profile) {
        if (profile != null && account != null) {
            Bundle bundle = new Bundle();
            if (profile.containsKey("sender_first_name")) {
                account.first_name = profile.getString("sender_first_name");
                bundle.putString("sender_first_name", account.first_name);
            }
            if (profile.containsKey("sender_last_name")) {
                account.last_name = profile.getString("sender_last_name");
                bundle.putString("sender_last_name", account.last_name);
            }
            if (profile.containsKey("description")) {
                account.description = profile.getString("description");
                bundle.putString("description", account.description);
            }
            if (profile.containsKey("signature")) {
                account.signature = profile.getString("signature");
                bundle.putString("signature", account.signature);
            }
            if (profile.containsKey("s3_url")) {
                account.s3_url = profile.getString("s3_url");
                bundle.putString("s3_url", account.s3_url);
            }

            AccountCenter.getInstance().updateAccount(account);

            ContactCenter.getInstance().addAccountContact(account);
            AppContext.getBroadcast().sendBroadcast("ACTION_GET_PROFILE", 1048580, bundle);
        }

        return this;
    }

    /**
     * Nothing is saved unless "max_msg_size_in_kb" is present. Its description is read only
     * alongside it, so a description without a size is ignored.
     */
    public MetaParser parseConfigData(JSONObject config) {
        if (config != null && account != null) {
            if (config.containsKey("max_msg_size_in_kb")) {
                account.maxMsgSizeInKb = config.getLongValue("max_msg_size_in_kb");
                if (config.containsKey("max_msg_size_in_kb_desc")) {
                    account.maxMsgSizeInKbDesc = config.getString("max_msg_size_in_kb_desc");
                }
                AccountCenter.getInstance().updateAccount(account);
            }

        }

        return this;
    }

    /**
     * Builds an IMAPSetting from whichever provider keys exist and broadcasts it serialized under
     * "item". It reads no account fields, though a null account still stops it.
     */
    public MetaParser parseProviderResult(JSONObject providerResult) {
        if (providerResult != null && account != null) {
            Bundle bundle = new Bundle();
            IMAPSetting item = new IMAPSetting();
            if (providerResult.containsKey("provider")) {
                item.provider = providerResult.getString("provider");
            }
            if (providerResult.containsKey("imap_server")) {
                item.imapServer = providerResult.getString("imap_server");
            }
            if (providerResult.containsKey("imap_port")) {
                item.imapPort = providerResult.getString("imap_port");
            }
            if (providerResult.containsKey("smtp_server")) {
                item.smtpServer = providerResult.getString("smtp_server");
            }
            if (providerResult.containsKey("smtp_port")) {
                item.smtpPort = providerResult.getString("smtp_port");
            }
            if (providerResult.containsKey("use_ssl")) {
                item.imapSecurity = providerResult.getBoolean("use_ssl");
            }
            if (providerResult.containsKey("exServer")) {
                item.exServer = providerResult.getString("exServer");
            }
            if (providerResult.containsKey("exDomain")) {
                item.exDomain = providerResult.getString("exDomain");
            }
            bundle.putSerializable("item", item);

            AppContext.getBroadcast().sendBroadcast("ACTION_IMAP_SETTING", 1048580, bundle);
        }

        return this;
    }
}
