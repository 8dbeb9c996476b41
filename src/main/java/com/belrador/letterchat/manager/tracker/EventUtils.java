/*
 * Collects device, app, network and locale facts into a fresh S3EventReportBody, saves it in the
 * common settings under a fixed key and returns it. The steps run in an order that later steps
 * rely on. The TelephonyManager is obtained only when phone-state permission is granted, and the
 * operator and country steps use it only in that case.
 */
package com.belrador.letterchat.manager.tracker;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.belrador.letterchat.application.AppContext;

import java.util.Locale;

public class EventUtils {

    public static S3EventReportBody createReportBody(Context ctx) {
        S3EventReportBody body = new S3EventReportBody();

        body.setTimestamp(System.currentTimeMillis());
        body.setId(Build.MODEL);

        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        body.setRamSize(mi.totalMem);
        body.setBrand(Build.MANUFACTURER);

        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // Display.getSize gives the usable size in pixels, written as width x height, for example
        // "1080x1920".
        body.setResolution(point.x + "x" + point.y);

        body.setAndroidId(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
        TelephonyManager telephonyManager = null;
        // Without READ_PHONE_STATE the device id, MCC, MNC and network country are all left unset,
        // and telephonyManager stays null for the later check.
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // 获取 设备ID
            telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            body.setUuid(telephonyManager.getDeviceId());
        }

        body.setUserId(AppContext.getInstance().commonSetting.getDeviceID());

        // If the package lookup fails, versionName and installTime keep their defaults of null and
        // 0.
        try {
            PackageInfo appPackageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            body.setVersionName(appPackageInfo.versionName);
            body.setInstallTime(appPackageInfo.firstInstallTime);

        } catch (PackageManager.NameNotFoundException ignore) {

        }

        body.setNetwork(AppContext.networkState.getNetworkType());

        boolean pushPermissions = NotificationManagerCompat.from(ctx).areNotificationsEnabled();
        body.setPushPermissions(pushPermissions);

        body.setChannelId("Google Play"); //渠道写死
        body.setAndroidSDK(Build.VERSION.SDK_INT);

        if (telephonyManager != null) {
            String networkOperator = telephonyManager.getNetworkOperator();
            // The operator string is digits with the MCC first, so "310260" gives MCC 310 and MNC
            // 260; the literal text "null" is skipped like an empty value.
            if (!TextUtils.isEmpty(networkOperator) && !"null".equals(networkOperator)) {
                try {
                    // The MCC needs at least four characters, so a three-character operator like
                    // "310" skips it here, and the MNC parse of the empty remainder then fails
                    // with a swallowed NumberFormatException.
                    if (networkOperator.length() >= 4) {
                        int mcc = Integer.parseInt(networkOperator.substring(0, 3));
                        body.setMcc(mcc);
                    }
                } catch (NumberFormatException e) {
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Everything after the first three characters is the MNC; an operator shorter
                    // than three characters makes substring throw, and the general catch prints
                    // that.
                    int mnc = Integer.parseInt(networkOperator.substring(3));
                    body.setMnc(mnc);
                } catch (NumberFormatException e) {
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            body.setCountryCode(telephonyManager.getNetworkCountryIso());
        }

        // Without telephony data, or when the network ISO code is null, the country falls back to
        // the default locale's country.
        if (body.getCountryCode() == null) {
            body.setCountryCode(Locale.getDefault().getCountry());
        }
        // Country codes are stored in upper case, so "us" becomes "US"; an empty code is left
        // unchanged.
        if (!TextUtils.isEmpty(body.getCountryCode())) {
            body.setCountryCode(body.getCountryCode().toUpperCase());
        }

        // A fresh body has no language yet, so this always takes the default locale's language
        // code.
        if (TextUtils.isEmpty(body.getLanguage())) {
            body.setLanguage(Locale.getDefault().getLanguage());
        }

        // Saved before returning, so the copy in the settings matches what the caller receives.
        AppContext.getInstance().commonSetting.setS3EventBody("1125", body);


        return body;
    }



}
