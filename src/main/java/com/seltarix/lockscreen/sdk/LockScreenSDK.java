/*
 * Holds the process-wide lock-screen SDK state: one lazily created instance that carries the host
 * context, package and process names, and three pluggable collaborators (common callbacks, switch
 * config and cloud data requester). getInstance fills any null collaborator with a default
 * implementation. hasInited reports true only after the host has replaced all three defaults
 * through init, configSwitch and setCloudDataRequester. Closing the screen and querying its type
 * are delegated to ScreenChargingHelper.
 */
package com.seltarix.lockscreen.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.seltarix.lockscreen.LockScreenTypeEnum;
import com.seltarix.lockscreen.sdk.impl.CloudDataRequester;
import com.seltarix.lockscreen.sdk.impl.CloudDataRequesterInstance;
import com.seltarix.lockscreen.sdk.impl.ILockScreenCommon;
import com.seltarix.lockscreen.sdk.impl.ILockScreenCommonInstance;
import com.seltarix.lockscreen.sdk.impl.SwitchConfig;
import com.seltarix.lockscreen.sdk.impl.SwitchConfigInstance;
import com.seltarix.lockscreen.systemobserver.SystemStatusObserver;
import com.seltarix.lockscreen.util.LockScreenSharedPref;
import com.seltarix.lockscreen.util.ProcessUtil;

/**
 * 锁屏SDK实现类
 */

public final class LockScreenSDK {

    public static LockScreenSDK instance;
    private CloudDataRequester cloudDataRequester;
    private ILockScreenCommon mLockScreenCommon;
    private SwitchConfig switchConfig;
    private static final String TAG = "LockScreenSDK";
    private String pkgName;
    private static final boolean DEBUG = false;
    private Context mContext;
    private String processName;

    private LockScreenSDK() {
    }

    /**
     * Every call, not only the first, refills any null collaborator with its default, so a null
     * passed to init or a setter is replaced on the next getInstance.
     */
    public static LockScreenSDK getInstance() {
        if (instance == null) {
            instance = new LockScreenSDK();
        }
        if (instance.getLockScreenCommon() == null) {
            instance.mLockScreenCommon = new ILockScreenCommonInstance();
        }
        if (instance.getSwitchConfig() == null) {
            instance.switchConfig = new SwitchConfigInstance();
        }
        if (instance.getCloudDataRequester() == null) {
            instance.cloudDataRequester = new CloudDataRequesterInstance();
        }
        return instance;
    }

    /**
     * 初始化该SDK。
     */
    public LockScreenSDK init(Context context, ILockScreenCommon lsc) {
        this.mLockScreenCommon = lsc;
        this.mContext = context;
        this.pkgName = context.getPackageName();
        this.processName = ProcessUtil.getCurrentProcessName();
        // -1 means no value is stored, so the first-install time is written once and later init
        // calls keep the original timestamp.
        long installTime = LockScreenSharedPref.getLong(mContext, "key_app_first_install_time", -1);
        if (installTime == -1) {
            LockScreenSharedPref.setLong(mContext, "key_app_first_install_time", System.currentTimeMillis());
        }
        // 提前初始化单例
        ScreenChargingHelper.getInstance();
        if (isCurrentMainProcess()) {// 仅在主进程中启动系统状态观察
            SystemStatusObserver.getInstance.startObserve(context);
        }

        return this;
    }

    public boolean isCurrentMainProcess() {
        // True only when the current process name equals the package name, which makes it the main
        // process. A differently named process, or an empty name on either side, gives false, for
        // example before init has run.
        return !TextUtils.isEmpty(processName) && !TextUtils.isEmpty(pkgName) && processName.equals(pkgName);
    }

    public boolean hasInited() {
        // False while any of the three collaborators is still its default class. For example,
        // after init and configSwitch but without setCloudDataRequester, the result is false.
        return !((mLockScreenCommon instanceof ILockScreenCommonInstance)
                || (switchConfig instanceof SwitchConfigInstance)
                || (cloudDataRequester instanceof CloudDataRequesterInstance));
    }

    public LockScreenSDK setCloudDataRequester(CloudDataRequester dataRequest) {
        this.cloudDataRequester = dataRequest;
        return this;
    }

    /**
     * 配置开关
     */
    public LockScreenSDK configSwitch(SwitchConfig sc) {
        this.switchConfig = sc;
        return this;
    }

    /**
     * 关闭锁屏/充电屏幕，并设置解锁后执行的任务。
     */
    public void closeLockScreen(UnLockTask task) {
        // The unlock task is handed to the executor first, then the lock or charging screen is
        // closed through the helper.
        UnLockTaskExecutor.getInstance.setTask(task);
        ScreenChargingHelper.getInstance().closeLockScreen();
    }

    public LockScreenTypeEnum getCurrentLockScreenType() {
        return ScreenChargingHelper.getInstance().getLockScreenStatus();
    }

    public ILockScreenCommon getLockScreenCommon() {
        return mLockScreenCommon;
    }

    public CloudDataRequester getCloudDataRequester() {
        return cloudDataRequester;
    }

    public SwitchConfig getSwitchConfig() {
        return switchConfig;
    }

    public String getPkgName() {
        return this.pkgName;
    }

    public Context getContext() {
        return this.mContext;
    }

    public String getString(int stringRid) {
        // Reads through mContext, so init must have run first; before that, mContext is null.
        return mContext.getResources().getString(stringRid);
    }

    public String[] getStringArray(int stringArrayRid) {
        return mContext.getResources().getStringArray(stringArrayRid);
    }

    public String getProcessName() {
        return this.processName;
    }

}
