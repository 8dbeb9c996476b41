/*
 * Sets up background process keep-alive before the base context attaches, then runs app startup in
 * the main process only. On API levels above 20 it uses EternityHelper with a resident ":per"
 * process and an assist ":ast" process, each named with its service and receiver classes; on older
 * levels it uses DaemonMain. Android creates this Application in every process of the app, so
 * onCreate checks the process name before building AppContext, starting analytics and the resident
 * service, and applying the stored night mode.
 */
package com.belrador.letterchat.application;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;

import com.appsflyer.AppsFlyerLib;
import com.common.lib.utils.ProcessUtils;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.belrador.letterchat.eternity.Config;
import com.belrador.letterchat.eternity.DaemonMain;
import com.belrador.letterchat.eternity.EternityHelper;
import com.belrador.letterchat.receiver.PermanentReceiver;
import com.belrador.letterchat.receiver.SlaveReceiver;
import com.belrador.letterchat.service.PermanentService;
import com.belrador.letterchat.service.SlaveService;

public class CMApplication extends MultiDexApplication {
    @Override protected void attachBaseContext(Context base) {
        // KITKAT_WATCH is API 20, so this branch covers API 21 and later.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {

            Config config = new Config("com.belrador.letterchat",               // 本应用包名
                    "com.belrador.letterchat:per",      // 常驻进程名
                    PermanentService.class.getCanonicalName(),
                    PermanentReceiver.class.getCanonicalName(),
                    "com.belrador.letterchat:ast",      // 灰色保活进程名
                    SlaveService.class.getCanonicalName(),
                    SlaveReceiver.class.getCanonicalName(),
                    null                                // 黑匣子类，不需要的话可以传null
            );
            EternityHelper.getInstance().initPst(base, config);
        } else {
            DaemonMain.init(base, "com.opera.android.news.ANALYTICS");
        }
        // The keep-alive setup above runs before the superclass attach, in every process.
        super.attachBaseContext(base);
    }
    @Override public void onCreate() {
        super.onCreate();

        // Keeps the ":per" and ":ast" processes from building AppContext, starting tracking or
        // starting the service again.
        if (ProcessUtils.isSameProcess(this, "com.belrador.letterchat")) {

            // Must come before the getInstance call below, which returns null until this has run.
            AppContext.initialize(this);

            AppsFlyerLib.getInstance().startTracking(this, "YOUR_APPSFLYER_DEV_KEY");

            FacebookSdk.sdkInitialize(this);
            AppEventsLogger.activateApp(this);

            Intent intent = new Intent();
            intent.setClass(this, PermanentService.class);
            // Starts PermanentService from the main process on every launch.
            startService(intent);

            // Applies the stored night mode as the app-wide default, so activities created after
            // this use the matching theme.
            if (AppContext.getInstance().commonSetting.getNightMode()) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
        }
    }
}
