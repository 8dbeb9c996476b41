package com.seltarix.lockscreen.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.seltarix.lockscreen.LockScreenTypeEnum;
import com.seltarix.lockscreen.activity.JustGo;
import com.seltarix.lockscreen.activity.MobileChargingActivity;
import com.seltarix.lockscreen.fullscreen.FullScreenCallBack;
import com.seltarix.lockscreen.fullscreen.FullScreenDetector;
import com.seltarix.lockscreen.security.V5DataListHelper;
import com.seltarix.lockscreen.service.LockScreenFloatViewService;
import com.seltarix.lockscreen.systemobserver.SystemStatus;
import com.seltarix.lockscreen.systemobserver.SystemStatusChangeListener;
import com.seltarix.lockscreen.systemobserver.SystemStatusObserver;
import com.seltarix.lockscreen.systemobserver.SystemStatusPowerConnectedListener;
import com.seltarix.lockscreen.systemobserver.SystemStatusScreenListener;
import com.seltarix.lockscreen.util.AlarmMatcher;
import com.seltarix.lockscreen.util.ClockAppReaderHelper;
import com.seltarix.lockscreen.util.IntentSkip;
import com.seltarix.lockscreen.util.LockScreenSharedPref;
import com.seltarix.lockscreen.util.StaticHandler;
import com.seltarix.lockscreen.view.ScreenOffListenerView;
import com.meldabex.lockscreen.util.AndroidApiHelper;
import com.qihoo360.common.utils.Utils;
import com.qihoo360.mobilesafe.core.load.LoadProcessSituationFilter;
import com.qihoo360.mobilesafe.core.utils.GetTopPackageListsUtil;
import com.qihoo360.mobilesafe.core.utils.GetTopPackageUtil;
import com.qihoo360.mobilesafe.telephonyInterface.DualPhoneStateListener;
import com.qihoo360.mobilesafe.telephonyInterface.OperatorInterface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ScreenChargingHelper implements StaticHandler.MessageHandler,FullScreenCallBack {

    public static final boolean DEBUG = false;
    public static final String TAG = "ScreenChargingHelper";
    public static final long SHOW_MOBILE_CHARGE_INTERVAL_TIME = 60 * 1000L;
    public static final long SHOW_MOBILE_CHARGE_INTERVAL_TIME_OTHER = 3 * 1000L;

    public static final long DELAY_CHECK_OTHER_MOBILE_CHARGING_APPS = 3000L;
    public static final String SP_FILE_NAME = "sp_file_name_lock_screen";
    public static final String SP_KEY_LOCK_SCREEN_DESTROY_TIME = "sp_key_lock_screen_destroy_time";

    private static final int MSG_SCREENON = 0;
    private static final int MSG_CHECK_TOP_APP = 2;
    private static final int MSG_SHOW_CHARGING = 3;


    private static final int STATE_CONNECT = 1;
    private static final int STATE_DISCONNECT = 0;
    private static final long WHEN_STOP_CHECK_TIME = 60 * 1000L;
    private static final int BACKGROUND_MSG_INIT = 0;
    private static final int BACKGROUND_MSG_START_ACTIVITIES = 1;
    private static final int BACKGROUND_MSG_KILL_OTHERS = 2;

    public static ScreenChargingHelper instance;

    /**
     * keyguard status
     */
    private LockScreenTypeEnum lockScreenStatus = LockScreenTypeEnum.NONE;

    private DualPhoneStateListener mCallPhoneStateListener;
    private Runnable clickTask;

    private int connectState = STATE_DISCONNECT;

    private int state = TelephonyManager.CALL_STATE_IDLE;

    private Context mContext;
    private PowerManager powerManager;
    /**
     * chargingActivity static Handler
     */
    private StaticHandler mStaticHandler;
    private final ActivityManager mAm;

    private Handler mBgHandler;
    private Handler mainHandler;


    private WeakReference<Activity> mChargingActivity;

    public static final int MAX_RECENTLY_PROCESS = 3;

    private long stopTime;

    private GetTopPackageListsUtil mGetTopPackageListsUtil;
    private GetTopPackageUtil mGetTopPackageUtil;

    private int mCheckFullScreenFrom = -1;

    private SystemStatusChangeListenerForHelper systemStatusChangeListener = new SystemStatusChangeListenerForHelper();

    private Set<ComponentName> mCompnentFilter = new HashSet<>();

    private ScreenChargingHelper(Context mContext) {
        this.mContext = mContext;
        AlarmMatcher.initArams(mContext);
        mAm = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);

        initConnectState(mContext);

        mGetTopPackageListsUtil = new GetTopPackageListsUtil(this.mContext);
        mGetTopPackageUtil = new GetTopPackageUtil(mContext);
        mCompnentFilter.add(new ComponentName(mContext, MobileChargingActivity.class));

        mainHandler = new Handler(Looper.getMainLooper());
        mStaticHandler = new StaticHandler(this, Looper.getMainLooper());
        HandlerThread tr = new HandlerThread("mc");
        tr.start();
        mBgHandler = new Handler(tr.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                ScreenChargingHelper.this.handleBgMessage(msg);
            }
        };

        mCallPhoneStateListener = new DualPhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber, int card) {
                ScreenChargingHelper.this.state = state;
            }
        };

        if (LockScreenSDK.getInstance().isCurrentMainProcess()) {
            try {
                OperatorInterface.getDefault(LockScreenSDK.getInstance().getContext()).listen(mCallPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (Throwable e) {
            }
            mBgHandler.sendEmptyMessage(BACKGROUND_MSG_INIT);

            // Below Android 6.0, screen off is also detected through a listening view
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                ScreenOffListenerView sView = new ScreenOffListenerView(mContext);
                sView.setOnScreenStateChangedListener(new ScreenOffListenerView.OnScreenStateChangedListener() {
                    @Override
                    public void onChanged(boolean isScreenOff) {
                        if (isScreenOff) {
                            ScreenChargingHelper.this.onScreenOff();
                        }
                    }
                });
                sView.listen();
            }

            SystemStatusObserver.getInstance.getSystemStatus().refreshChargeLevel(mContext);
            SystemStatusObserver.getInstance.addSystemStatusChangeListener(systemStatusChangeListener, UnLockTaskExecutor.getInstance);

        }
    }

    private void initBg() {
        if (!powerManager.isScreenOn() || AndroidApiHelper.isKeyguardLocked(mContext,false)) {
            onScreenOff();
        }
    }

    private void handleBgMessage(Message msg) {
        try {
            switch (msg.what) {
                case BACKGROUND_MSG_INIT:
                    initBg();
                    break;
                case BACKGROUND_MSG_KILL_OTHERS:
                    List<String> BeKillPkgs = V5DataListHelper.getInstance().get2BeKillPkgs();
                    for (String other : BeKillPkgs) {
                        mAm.killBackgroundProcesses(other);
                    }
                    break;
                case BACKGROUND_MSG_START_ACTIVITIES:
                    List<Intent> intents = (List<Intent>) msg.obj;
                    if (!intents.isEmpty()) {

                        Message m = mBgHandler.obtainMessage(BACKGROUND_MSG_START_ACTIVITIES, intents);
                        mBgHandler.sendMessageDelayed(m, 300);

                        Intent next = intents.remove(0);
                        mContext.startActivity(next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    break;
            }
        } catch (Exception e) {
        }

    }

    public void setLockScreenStatus(LockScreenTypeEnum lockScreenStatus) {
        this.lockScreenStatus = lockScreenStatus;
    }

    public LockScreenTypeEnum getLockScreenStatus() {
        return lockScreenStatus;
    }


    public void setChargingActivity(Activity chargingActivity) {
        mChargingActivity = new WeakReference<>(chargingActivity);
    }


    public Activity getChargingActivity() {
        Activity activity = null;

        if (mChargingActivity != null) {
            activity = mChargingActivity.get();
            if (activity != null && activity.isFinishing()) {
                activity = null;
            }
        }
        return activity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case MSG_SHOW_CHARGING:
                showCharging(message.arg1);
                break;
            case MSG_CHECK_TOP_APP:
                checkShowTop();
                checkSendMessage();
                break;

            case MSG_SCREENON:
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                    int from = 6;
                    if (lockScreenStatus != LockScreenTypeEnum.NONE) {
                        List<String> topProcess = getTopProcess(MAX_RECENTLY_PROCESS);
                        boolean isCurrentAlarm = AlarmMatcher.isCurrentAlarm();
                        if (isCurrentAlarm) {
                            finishChargingActivity(AlarmMatcher.alarmToString());
                            return;
                        }

                        for (String topAppPak : topProcess) {
                            if (!TextUtils.isEmpty(topAppPak)) {
                                if (!V5DataListHelper.getInstance().getAlarmPkgs().contains(topAppPak)) {
                                    if (isClockOrAlarmApp(topAppPak)) {
                                        finishChargingActivity(topAppPak);
                                        return;
                                    }
                                }
                            }
                        }
                        if (isOtherMobileCharging()) {
                            IntentSkip.skipToBatteryCharging(mContext, from);
                        }
                    } else {
                        if (isOtherMobileCharging() && Math.abs(System.currentTimeMillis() - getDetroyTime()) > 10 * 1000 && !alarmReject(from)) {
                            IntentSkip.skipToBatteryCharging(mContext, from);
                        }
                    }

                }
                break;
        }
    }

    private void finishChargingActivity(String topAppPak) {
        closeLockScreen();
    }


    void closeLockScreen() {
        if (lockScreenStatus == LockScreenTypeEnum.ACTIVITY) {
            if (getChargingActivity() != null) {
                getChargingActivity().finish();
                JustGo.skip(mContext);
            }
        } else if (lockScreenStatus == LockScreenTypeEnum.FLOAT_VIEW) {
            LockScreenFloatViewService.remove(LockScreenSDK.getInstance().getContext());
        }
    }


    private void initConnectState(Context mContext) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = mContext.registerReceiver(null, ifilter);
        if (batteryStatus != null) {
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean isFull = status == BatteryManager.BATTERY_STATUS_FULL;
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    isFull;
            connectState = !isCharging ? STATE_DISCONNECT : STATE_CONNECT;
        }
    }


    public void onScreenOn() {
        SystemStatusObserver.getInstance.getSystemStatus().refreshCharge(mContext);
        if (state != TelephonyManager.CALL_STATE_IDLE) {
            return;
        }
        AlarmMatcher.refreshAlarm(mContext);
        mStaticHandler.removeMessages(MSG_CHECK_TOP_APP);
        mStaticHandler.sendEmptyMessageDelayed(MSG_SCREENON, DELAY_CHECK_OTHER_MOBILE_CHARGING_APPS);
    }

    public String getTop5AppName() {
        return mGetTopPackageListsUtil.getTopPackageListsName(5);
    }

    private boolean isOtherMobileCharging() {
        String appPkg = mGetTopPackageUtil.getTopPackageName();
        if (!TextUtils.isEmpty(appPkg)) {
            List<String> mOtherChargingPkgs = V5DataListHelper.getInstance().getOtherLockScreenPkgs();
            for (String otherPkg : mOtherChargingPkgs) {
                if (!TextUtils.isEmpty(otherPkg)) {
                    if (otherPkg.contains(appPkg) || appPkg.contains(otherPkg)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public Runnable getClickTask() {
        return clickTask;
    }

    public void setClickTask(Runnable clickTask) {
        this.clickTask = clickTask;
    }

    public void onUserPresent() {
        if (clickTask != null) {
            clickTask.run();
            clickTask = null;
        }
    }

    public void onShowButScreenOff() {
        stopTime = System.currentTimeMillis();
        SystemStatusObserver.getInstance.getSystemStatus().refreshCharge(mContext);
        checkSendMessage();
    }

    private void checkSendMessage() {
        boolean needCheck = (stopTime > 0 && Math.abs(System.currentTimeMillis() - stopTime) < WHEN_STOP_CHECK_TIME);
        if (needCheck) {
            boolean isScreenOn = powerManager.isScreenOn();
            if (!isScreenOn) {
                mStaticHandler.removeMessages(MSG_CHECK_TOP_APP);
                mStaticHandler.sendEmptyMessageDelayed(MSG_CHECK_TOP_APP, DELAY_CHECK_OTHER_MOBILE_CHARGING_APPS);
            }
        }
    }

    private void checkShowTop() {
        List<String> others = V5DataListHelper.getInstance().getOtherLockScreenPkgs();

        boolean isScreenOn = powerManager.isScreenOn();
        String topApp = mGetTopPackageUtil.getTopPackageName();
        if (!isScreenOn) {
            if (!TextUtils.isEmpty(topApp) && others.contains(topApp)) {

                int from = 5;

                if (!alarmReject(from)) {
                    IntentSkip.skipToBatteryCharging(mContext, from);
                }
            }
        }
    }


    public void onScreenOff() {
        SystemStatusObserver.getInstance.getSystemStatus().refreshCharge(mContext);

        if (state != TelephonyManager.CALL_STATE_IDLE) {
            return;
        }

        AlarmMatcher.refreshAlarm(mContext);
        mStaticHandler.removeMessages(MSG_SCREENON);
        //启动命令
        if (isScreenOnOrOffNeedShowBatCha()) {
            rejectIfFullScreenOrAlarm(3);
        }
    }


    /**
     * 当前屏幕是否横向
     */
    public boolean isCurScreenLandscape() {
        Configuration config = mContext.getResources().getConfiguration();
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public String getTopAppPackageName() {

        return mGetTopPackageUtil.getTopPackageName();
    }


    public void onBatteryConnectChanged(String action) {

        if (!LockScreenSDK.getInstance().isCurrentMainProcess()) {
            return;
        }
        AlarmMatcher.refreshAlarm(mContext);
        if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            if (connectState == STATE_CONNECT && state == TelephonyManager.CALL_STATE_IDLE) {
                if (isNeedShowBatteryCharge() && !isCurScreenLandscape()) {
                    rejectIfFullScreenOrAlarm(2);
                }
                connectState = STATE_DISCONNECT;
            }
        }
        if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            connectState = STATE_CONNECT;
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                boolean isScreenOn = powerManager.isScreenOn();
                //屏幕亮才启动
                if (isNeedShowBatteryCharge() && isScreenOn && !isCurScreenLandscape()) {
                    rejectIfFullScreenOrAlarm(1);
                }
            }
        }

    }


    public void setScreenOnOrOffInterTime() {
        LockScreenSharedPref.setLong(mContext, "screen_on_or_screen_off_fast_charge_last_show_time", System.currentTimeMillis());

    }

    public boolean isScreenOnOrOffNeedShowBatCha() {
        long lastshowTime = LockScreenSharedPref.getLong(mContext, "screen_on_or_screen_off_fast_charge_last_show_time", 0);
        return Math.abs(System.currentTimeMillis() - lastshowTime) > SHOW_MOBILE_CHARGE_INTERVAL_TIME_OTHER;
    }


    public void setIntervalTime() {
        LockScreenSharedPref.setLong(mContext, "connect_or_disconnect_power_fast_charge_last_show_time", System.currentTimeMillis());
    }

    public boolean isNeedShowBatteryCharge() {
        boolean isShow = false;
        long lastShowTime = LockScreenSharedPref.getLong(mContext, "connect_or_disconnect_power_fast_charge_last_show_time", 0);
        if (Math.abs(System.currentTimeMillis() - lastShowTime) > SHOW_MOBILE_CHARGE_INTERVAL_TIME) {
            isShow = true;
        }
        return isShow;
    }


    public static synchronized ScreenChargingHelper getInstance() {
        if (instance == null) {
            instance = new ScreenChargingHelper(LockScreenSDK.getInstance().getContext());
        }
        return instance;
    }


    public boolean isClockOrAlarmApp(String pakName) {
        if (!TextUtils.isEmpty(pakName)) {
            List<String> lists = ClockAppReaderHelper.getInstance().getClockList();
            if (LoadProcessSituationFilter.isALarmPackage(pakName)) {
                return true;
            } else {
                if (lists == null || lists.size() == 0) {
                    return false;
                } else {
                    return lists.contains(pakName);
                }
            }
        }
        return false;
    }

    private LinkedHashSet<String> getTopPackageLists(int number) {
        LinkedHashSet<String> recent;
        try {
            recent = mGetTopPackageListsUtil.getTopPackageLists(number);
        } catch (Throwable e) {
            recent = new LinkedHashSet<>();
        }
        return recent;
    }


    public List<String> getTopProcess(int size) {
        List<String> topProcess = new ArrayList<>();

        List<String> homes = Utils.getHomeLauncherPackages(mContext);

        LinkedHashSet<String> recent = getTopPackageLists(size);

        int index;
        List<String> list = new ArrayList<>();
        list.addAll(recent);
        index = list.size() - 1;
        for (String home : homes) {
            int findIndex = list.indexOf(home);
            if (findIndex > -1) {
                index = findIndex - 1;
                break;
            }
        }
        for (int i = 0; i <= index; i++) {
            topProcess.add(list.get(i));
        }

        return topProcess;
    }

    private boolean alarmReject(int from) {
        if (AlarmMatcher.isCurrentAlarm()) {
            return true;
        } else {
            List<String> topProcess = getTopProcess(MAX_RECENTLY_PROCESS);
            List<String> alarms = V5DataListHelper.getInstance().getAlarmPkgs();
            for (String topAppPak : topProcess) {
                if (!TextUtils.isEmpty(topAppPak)) {
                    if (!alarms.contains(topAppPak)) {
                        if (isClockOrAlarmApp(topAppPak)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

    }

    private void rejectIfFullScreenOrAlarm(final int from) {
        boolean alarmReject = alarmReject(from);

        if (!alarmReject) {
            switch (from) {
                case 1:
                case 2:
                    FullScreenDetector.checkFullScreen(mContext, this);
                    mCheckFullScreenFrom = from;
                    break;
                case 3:
                case 5:
                    List<String> otherApps = V5DataListHelper.getInstance().getOtherLockScreenPkgs();
                    if (otherApps.isEmpty()) {
                        IntentSkip.skipToBatteryCharging(mContext, from);
                    } else {
                        Message m = mStaticHandler.obtainMessage(MSG_SHOW_CHARGING, from, 0);
                        mStaticHandler.sendMessageDelayed(m, 2 * 1000);
                    }
                    break;
                default:
                    IntentSkip.skipToBatteryCharging(mContext, from);
                    break;
            }
        }
    }

    private void showCharging(int from) {

        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        ComponentName home = AndroidApiHelper.getBestActivity(mContext, homeIntent);
        if (home == null) {
            IntentSkip.skipToBatteryCharging(mContext, from);
            return;
        }
        homeIntent.setComponent(home);

        List<String> otherLockScreens = V5DataListHelper.getInstance().getOtherLockScreenPkgs();
        Set<String> others = new HashSet<String>();
        others.addAll(otherLockScreens);
        ComponentName other = AndroidApiHelper.getLastUsedActivity(mContext, others, mCompnentFilter);
        if (other == null) {
            IntentSkip.skipToBatteryCharging(mContext, from);
            return;
        }

        mBgHandler.removeMessages(BACKGROUND_MSG_START_ACTIVITIES);

        if (!AndroidApiHelper.checkComponentPermission(mContext, other)) {
            IntentSkip.skipToBatteryCharging(mContext, from);
            return;
        }

        List<Intent> intents = new ArrayList<Intent>();
        intents.add(homeIntent);
        if (!other.equals(home)) {
            Intent otherIntent = new Intent();
            otherIntent.setComponent(other);
            otherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            otherIntent.setAction(Intent.ACTION_MAIN);
            intents.add(otherIntent);
        }
        if (IntentSkip.canSkipActivityResult(from)) {
            if (getInstance().getLockScreenStatus() == LockScreenTypeEnum.FLOAT_VIEW) {
                LockScreenFloatViewService.remove(mContext);
            }
            Intent intent = new Intent(mContext, MobileChargingActivity.class);
            intent.putExtra("extra_from", from);
            intents.add(intent);
        } else {
            IntentSkip.skipToBatteryCharging(mContext, from);
            return;
        }
        mBgHandler.sendMessage(mBgHandler.obtainMessage(BACKGROUND_MSG_START_ACTIVITIES, intents));
    }

    @Override
    public void onFullScreenDetected(int type) {
        switch (type) {
            case 0:
            case 2:
                IntentSkip.skipToBatteryCharging(mContext, mCheckFullScreenFrom);
                setIntervalTime();
                break;
            default:
                break;
        }
        mCheckFullScreenFrom = -1;
    }

    public void killOthers() {
        mBgHandler.sendEmptyMessage(BACKGROUND_MSG_KILL_OTHERS);
    }

    public void setDetroyTime(long dTime) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(SP_KEY_LOCK_SCREEN_DESTROY_TIME, dTime);
        edit.apply();
    }

    public long getDetroyTime() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, 0);
        long detroyTime = sharedPreferences.getLong(SP_KEY_LOCK_SCREEN_DESTROY_TIME, 0L);
        return detroyTime;
    }


    private class SystemStatusChangeListenerForHelper implements SystemStatusChangeListener, SystemStatusScreenListener, SystemStatusPowerConnectedListener {


        @Override
        public void onScreenOn() {
            ScreenChargingHelper.this.onScreenOn();
        }

        @Override
        public void onScreenOff() {
            ScreenChargingHelper.this.onScreenOff();

        }

        @Override
        public void onPowerDisconnected(SystemStatus charge) {
            ScreenChargingHelper.this.onBatteryConnectChanged(Intent.ACTION_POWER_DISCONNECTED);
        }

        @Override
        public void onPowerConnected(SystemStatus charge) {
            ScreenChargingHelper.this.onBatteryConnectChanged(Intent.ACTION_POWER_CONNECTED);
        }


    }


}
