/*
 * Listens for package added, replaced and removed broadcasts. On each one it scans the installed
 * packages against a fixed list of mail app package names. The match goes into a JSON object keyed
 * by package name, with the app's display label as the value. The result is then posted as a
 * "mail.other_list" analytics event and uploaded at once.
 */
package com.belrador.letterchat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.belrador.letterchat.manager.AnalyticsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports installed third-party mail apps to analytics when packages change.
 */

public class AppReceiver extends BroadcastReceiver  {
    private final String TAG = getClass().getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        PackageManager packageManager = context.getPackageManager();
        // Any other action is ignored. TextUtils.equals also copes with a null action without
        // throwing.
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_ADDED)
                || TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_REPLACED)
                || TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_REMOVED)) {

            getAppList(context);
        }
    }

    private void getAppList(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Flags of 0 ask for no extra package details; only the package name and application info
        // are read below.
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        JSONObject json = new JSONObject();
        // The lookup uses List.contains, a linear scan over the 34 names for each installed
        // package.
        List<String> otherList = new ArrayList<>();
        otherList.add("com.my.mail");
        otherList.add("de.gmx.mobile.android.mail");
        otherList.add("com.tencent.androidqqmail");
        otherList.add("com.jailmailapp");
        otherList.add("org.kman.AquaMail");
        otherList.add("com.aol.mobile.altomail");
        otherList.add("ch.protonmail.android");
        otherList.add("com.maildroid");
        otherList.add("com.zoho.mail");
        otherList.add("com.email.email");
        otherList.add("com.yahoo.mobile.client.android.mail");
        otherList.add("com.aol.mobile.aolapp");
        otherList.add("com.google.android.gm");
        otherList.add("com.mail.mobile.android.mail");
        otherList.add("com.boxer.email");
        otherList.add("com.microsoft.office.outlook");
        otherList.add("com.trtf.blue");
        otherList.add("com.yahoo.mobile.client.android.mail.att");
        otherList.add("me.bluemail.mail");
        otherList.add("it.italiaonline.mail");
        otherList.add("com.notion.mail");
        otherList.add("de.web.mobile.android.mail");
        otherList.add("com.easilydo.mail");
        otherList.add("com.syntomo.email");
        otherList.add("com.cloudmagic.mail");
        otherList.add("com.fsck.k9");
        otherList.add("com.appfour.wearmail");
        otherList.add("com.netease.mail");
        otherList.add("com.pingapp.app");
        otherList.add("com.google.android.apps.inbox");
        otherList.add("com.kingsoft.email");
        otherList.add("com.clearhub.wl");
        otherList.add("ru.mail.mailapp");
        otherList.add("net.daum.android.solmail");
        // The loop breaks at the first installed package found in the list, in the order
        // getInstalledPackages returns them. So json holds zero or one entry, and with no match it
        // serializes as "{}".
        for (PackageInfo packageInfo : packageInfos) {
            if (otherList.contains(packageInfo.packageName)) {
                // loadLabel gives the user-visible app name, which becomes the value stored under
                // the package name.
                json.put(packageInfo.packageName, packageInfo.applicationInfo.loadLabel(packageManager).toString());
                break;
            }
        }

        // The event is posted with a value of 1, and uploadEvent is called right after each post.
        AnalyticsManager.getInstance().postEvent("mail.other_list",1, json.toJSONString());
        AnalyticsManager.getInstance().uploadEvent();
    }
}
