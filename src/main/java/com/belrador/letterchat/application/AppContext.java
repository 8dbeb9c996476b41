/*
 * Singleton application context, built on AbsAppContext, that owns the app-wide settings objects
 * and database manager and runs startup work. initialize(Context) creates the single instance
 * under a class lock and switches on debug tooling only for debuggable APKs. The onSetting and
 * onDB hooks build the per-environment settings stores and the DbManager. asyncInitialize runs
 * AppConfig.init, ad setup, locale, image cache, crash reporting and pinyin data, then loads
 * categories, contacts, aggregated folders and loader cursors. Other classes reach all of this
 * through getInstance, which returns null until initialize has been called.
 */
package com.belrador.letterchat.application;

import android.content.Context;

import com.seltarix.lockscreen.sdk.LockScreenSDK;
import com.seltarix.lockscreen.view.lockscreenview.LockScreenViewManager;
import com.common.lib.appcompat.AbsAppContext;
import com.common.lib.database.DbManager;
import com.common.lib.database.DbManagerImpl;
import com.common.lib.imagecache.ImageCache;
import com.common.lib.international.laungage.pinyin.ChineseToPinyinResource;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.stetho.Stetho;
import com.google.android.gms.analytics.Tracker;
import com.belrador.letterchat.ad.ADManager;
import com.belrador.letterchat.ad.config.ADConfig;
import com.belrador.letterchat.api.ADUnitsApi;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.AggregatedFolders;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.common.DBConfig;
import com.belrador.letterchat.lockscreen.impl.MyCloudDataRequester;
import com.belrador.letterchat.lockscreen.impl.MyLockScreenCommon;
import com.belrador.letterchat.lockscreen.impl.MyLockScreenViewController;
import com.belrador.letterchat.lockscreen.impl.MySwitchConfig;
import com.belrador.letterchat.manager.InternationalManager;
import com.belrador.letterchat.pay.PayManager;
import com.belrador.letterchat.settings.AccountSetting;
import com.belrador.letterchat.settings.CommonSetting;
import com.belrador.letterchat.settings.ContactSetting;
import com.belrador.letterchat.settings.SendEmailSetting;
import com.belrador.letterchat.settings.ThreadSetting;
import com.belrador.letterchat.settings.UserSetting;
import com.belrador.letterchat.ui.activities.thread.loader.AllLoaderCursorManager;
import com.belrador.letterchat.utils.Utils;

import io.fabric.sdk.android.Fabric;

/**
 * <用户信息的全局共享>
 */

public class AppContext extends AbsAppContext {
    private Tracker mTracker;

    private static AppContext mInstance;
    public final String TAG = AppContext.class.getSimpleName();

    /**
     * 数据库
     */
    public DbManager dbManager;
    /**
     * 存储账号信息等
     */
    public AccountSetting accountSetting;
    /**
     * 存储联系人信息
     */
    public ContactSetting contactSetting;
    /**
     * 一些常用的基本设置
     */
    public CommonSetting commonSetting;

    /**
     * 邮件相关的设置
     */
    public ThreadSetting threadSetting;
    public SendEmailSetting sendEmailSetting;

    /**
     * 用户的设置
     */
    public UserSetting userSetting;

    /**
     * 是否加载默认联系地址本
     */
    public boolean loadPhoneContact = true;


    public static AppContext getInstance() {
        return mInstance;
    }

    private AppContext(Context context) {
        super(context);
    }

    /**
     * The outer null test avoids taking the lock once the instance exists, and the inner test
     * stops two racing threads from each building one. Later calls with a different Context are
     * ignored.
     */
    public static void initialize(Context context) {
        if (null == mInstance) {
            synchronized (AppContext.class) {
                if (null == mInstance) {
                    mInstance = new AppContext(context);
                    if (Utils.isApkInDebug(context)) {
                        Stetho.initializeWithDefaults(context);
                        FacebookSdk.setIsDebugEnabled(true);
                        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
                    }
                }
            }
        }
    }

    /**
     * Left empty; startup work lives in asyncInitialize and in the onSetting and onDB hooks.
     */
    @Override
    public void initialize() {

    }

    @Override
    public void asyncInitialize() {

        // Runs first, so the environment flags, version, screen metrics and device info are set
        // before the steps below use them.
        AppConfig.init(this);

        initAD();

        // commonSetting must already have been assigned by onSetting, otherwise this line throws a
        // NullPointerException.
        InternationalManager.getInstance().setAppLocale(getResources(), commonSetting.getLanguageIndex());
        // 初始化图片缓存
        ImageCache.configImageCache(this);
        ImageCache.init(this);

        // 初始化第三方的数据统计，服务
        Fabric.with(this, new Answers(), new Crashlytics());

        ChineseToPinyinResource.initPinYinData(this);

        // Copies the categories stored in accountSetting into AccountCenter's in-memory list.
        AccountCenter.getInstance().initCategories();

        // Stale contact data is deleted before the account contacts are set and loaded. Only
        // accounts whose isValid flag is true are passed in.
        ContactCenter.getInstance().deleteInvalidData();
        ContactCenter.getInstance().setAccountContact(AccountCenter.getInstance().getAccountListWithoutInvalidToken());
        ContactCenter.getInstance().loadAll();
        AggregatedFolders.getInstance().loadAggregatedFolders();

        AllLoaderCursorManager.INSTANCE.loadAllLoaderCursors();
    }

    /**
     * Ads are set up only for non-VIP users. A cached ADConfig, if present, initializes ADManager
     * at once, and a fresh config is requested from the server whether or not a cached one
     * existed.
     */
    public void initAD() {
        //获取广告配置
        if (!PayManager.getInstance().getVipStatus()) {
            ADConfig config = getInstance().commonSetting.getAdUnitsConfig();
            if (null != config) {
                ADManager.getInstance().initUnit(this, config);
            }
            ADUnitsApi.requestAdUnitsConfig();
        }
    }

    @Override
    public void onSetting() {
        // Each store name ends with the environment name, so debug, beta and official builds keep
        // separate data; with isDebug true this name is "account_setting_debug".
        accountSetting =
                new AccountSetting(this, "account_setting_" + AppConfig.getEnvirnmentName(), Context.MODE_PRIVATE);
        contactSetting =
                new ContactSetting(this, "contact_setting_" + AppConfig.getEnvirnmentName(), Context.MODE_PRIVATE);

        // Accounts are handed to AccountCenter right after accountSetting is built. setAccounts
        // appends to its list rather than replacing it.
        AccountCenter.getInstance().setAccounts(accountSetting.getAccounts());//加载到内存
        commonSetting =
                new CommonSetting(this, "common_setting_" + AppConfig.getEnvirnmentName(), Context.MODE_PRIVATE);

        threadSetting =
                new ThreadSetting(this, "thread_setting_" + AppConfig.getEnvirnmentName(), Context.MODE_PRIVATE);
        sendEmailSetting =
                new SendEmailSetting(this, "send_email_setting_" + AppConfig.getEnvirnmentName(), Context.MODE_PRIVATE);
    }

    @Override
    public void onDB() {
        // Builds the database manager from the shared DBConfig.daoConfig.
        dbManager = DbManagerImpl.getInstance(DBConfig.daoConfig, this);
    }

    /**
     * 初始化 锁屏配置
     */
    public void initLockScreen() {
        // Wires the lock screen SDK with this app's common, cloud-data and switch implementations,
        // then installs the custom lock screen view controller.
        LockScreenSDK.getInstance().init(this, new MyLockScreenCommon())
                .setCloudDataRequester(new MyCloudDataRequester()).configSwitch(new MySwitchConfig());
        LockScreenViewManager.getInstance.customizeLockScreenView(new MyLockScreenViewController());
    }

    /**
     * Returns true unconditionally, so logging stays on for every build type.
     */
    @Override
    protected boolean showLog() {
        return true;
    }
}
