/*
 * Maps an email account and its provider string to Android resource ids for a provider icon and a
 * provider display name. getNavProviderDrawableRes checks the domain part of the address first and
 * turns to the provider string only when the domain has none of its keywords. getProviderNameRes
 * looks at the provider string alone. Both methods are static and keep no state.
 */
package com.belrador.letterchat.ui.utils;

import com.belrador.letterchat.R;

/**
 * @文件名: AccountUtil
 * @包名: com.belrador.letterchat.ui.utils
 * @描述: provider图标的工具类
 */
public class AccountUtil {
    public static int getNavProviderDrawableRes(String account, String provider) {
        int drawableRes = R.mipmap.icon_provider_gmail;

        String domainName = "";
        int indexOfAt = account.indexOf("@");
        if (indexOfAt != -1 && indexOfAt != account.length() - 1) {
            domainName = account.substring(indexOfAt + 1, account.length());
        }


        // Keywords are matched as substrings in this order, and the first hit wins:
        // "live.outlook.com" contains "outlook" before "live" is tested. Only the gmail test
        // lowercases the domain; the later tests compare it as given. An empty domain matches none
        // of them, so the provider string decides.
        if (domainName.toLowerCase().contains("gmail")) {
            // gmail.
            drawableRes = R.mipmap.icon_provider_gmail;
        } else if (domainName.contains("exchange")) {
            // exchange.
            drawableRes = R.mipmap.icon_provider_exchage;
        } else if (domainName.contains("outlook")) {
            // Outlook.
            drawableRes = R.mipmap.icon_provider_outlook;
        } else if (domainName.contains("yahoo")) {
            // Yahoo.
            drawableRes = R.mipmap.icon_provider_yahoo;
        } else if (domainName.contains("hotmail")) {
            // Hotmail.
            drawableRes = R.mipmap.icon_provider_hotmail;
        } else if (domainName.contains("live")) {
            // Live.
            drawableRes = R.mipmap.icon_provider_live;
        } else if (domainName.contains("msn")) {
            // MSN.
            drawableRes = R.mipmap.icon_provider_msn;
        } else if (domainName.contains("office")) {
            // office 365
            drawableRes = R.mipmap.icon_provider_office_365;
        } else if (domainName.contains("icloud")) {
            // iCloud
            drawableRes = R.mipmap.icon_provider_icloud;
        } else if (domainName.contains("passport")) {
            // Passport
            drawableRes = R.mipmap.icon_provider_passport;
        } else {
            // Provider values are compared with equals on the literal, so a null provider matches
            // nothing and gets the IMAP icon, as any unlisted value does. "windows" shares the
            // Office 365 icon.
            if ("gmail".equals(provider)) {
                drawableRes = R.mipmap.icon_provider_gmail;
            } else if ("office365".equals(provider)) {
                drawableRes = R.mipmap.icon_provider_office_365;
            } else if ("outlook".equals(provider)) {
                drawableRes = R.mipmap.icon_provider_outlook;
            } else if ("yahoo".equals(provider)) {
                drawableRes = R.mipmap.icon_provider_yahoo;
            } else if ("icloud".equals(provider)) {
                drawableRes = R.mipmap.icon_provider_icloud;
            } else if ("exchange".equals(provider)) {
                drawableRes = R.mipmap.icon_provider_exchage;
            } else if ("windows".equals(provider)) {
                drawableRes = R.mipmap.icon_provider_office_365;
            } else {
                drawableRes = R.mipmap.icon_provider_imap;
            }
        }
        return drawableRes;
    }
    /**
     * Only five provider values get their own name. Any other value, including "exchange",
     * "windows" and null, keeps the generic "others" label.
     */
    public static int getProviderNameRes(String provider) {
        int res = R.string.add_account_others;
        if ("gmail".equals(provider)) {
            res = R.string.others_Gmail;
        } else if ("office365".equals(provider)) {
            res = R.string.others_Office_365;
        } else if ("outlook".equals(provider)) {
            res = R.string.others_Outlook;
        } else if ("yahoo".equals(provider)) {
            res = R.string.others_Yahoo;
        } else if ("icloud".equals(provider)) {
            res = R.string.others_iCloud;
        }
        return res;
    }
}
