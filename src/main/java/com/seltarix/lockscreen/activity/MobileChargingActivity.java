/*
 * Full-screen lock-screen activity whose content comes from LockScreenViewManager. onCreate sets
 * the lock status to ACTIVITY, registers a status listener, clears queued unlock tasks and hides
 * the system bars. It then builds either the manager's view or a LockScreenRootView whose finish
 * callback calls JustGo.skip and closes without animation. The EXTRA_FROM value, which defaults to
 * EXTRA_FROM_CONNECT, triggers onShowButScreenOff only for EXTRA_FROM_SCREEN_OFF, both at creation
 * and on each new intent. onDestroy records the time, resets the status to NONE only if the SDK
 * still reports ACTIVITY, and removes the listener added in onCreate.
 */
package com.seltarix.lockscreen.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.seltarix.lockscreen.LockScreenTypeEnum;
import com.seltarix.lockscreen.sdk.LockScreenSDK;
import com.seltarix.lockscreen.sdk.ScreenChargingHelper;
import com.seltarix.lockscreen.sdk.UnLockTaskExecutor;
import com.seltarix.lockscreen.sdk.impl.SwitchConfigForFingerPrint;
import com.seltarix.lockscreen.systemobserver.SystemStatusChangeListener;
import com.seltarix.lockscreen.systemobserver.SystemStatusObserver;
import com.seltarix.lockscreen.systemobserver.SystemStatusPhoneStateListener;
import com.seltarix.lockscreen.systemobserver.SystemStatusUserPresentListener;
import com.seltarix.lockscreen.util.SystemLockerUtil;
import com.seltarix.lockscreen.view.lockscreenview.LockScreenRootView;
import com.seltarix.lockscreen.view.lockscreenview.LockScreenViewManager;

public class MobileChargingActivity extends BaseActivity {
    private static final String TAG = "MobileChargingActivity";

    /**
     * 启动来源的 extra key，值为 EXTRA_FROM_*
     */
    public static final String EXTRA_FROM = "extra_from";
    /**
     * 插入充电线的方式
     */
    public static final int EXTRA_FROM_CONNECT = 1;
    /**
     * 断开充电线方式开启充电锁屏
     */
    public static final int EXTRA_FROM_DISCONNECT = 2;
    /**
     * 从已经灭屏状态进入锁屏效果
     */
    public static final int EXTRA_FROM_SCREEN_OFF = 3;
    /**
     * Further source codes; of all the EXTRA_FROM values, only EXTRA_FROM_SCREEN_OFF changes
     * behaviour in this class.
     */
    public static final int EXTRA_FROM_OTHER_CHARGING_APP_SCREEN_OFF = 5;
    public static final int EXTRA_FROM_OTHER_CHARGING_APP_SCREEN_ON = 6;

    /**
     * @see #EXTRA_FROM_SCREEN_OFF
     */
    private int mFrom;

    /**
     * Bound to the thread that runs onCreate. It carries the delayed bar hiding and the listener
     * callbacks that call finish.
     */
    private Handler mainHandler;

    private ScreenChargingHelper mScreenChargingHelper;
    private View rootView;
    /**
     * Created along with the activity, so the same instance is passed to add in onCreate and to
     * remove in onDestroy. It also implements the phone-state and user-present interfaces.
     */
    private SystemStatusChangeListenerForService systemStatusChangeListener = new SystemStatusChangeListenerForService();

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化
        // 1.状态 2.Observer 3.内部锁屏状态 4.隐藏底部导航条
        ScreenChargingHelper.getInstance().setLockScreenStatus(LockScreenTypeEnum.ACTIVITY);
        SystemStatusObserver.getInstance.addSystemStatusChangeListener(LockScreenViewManager.getInstance, systemStatusChangeListener);

        // Clears UnLockTaskExecutor's tasks before this screen is shown; JustGo and the root
        // view's finish callback later call execute on the same executor.
        UnLockTaskExecutor.getInstance.clearTask();

        mainHandler = new Handler();
        // initHelpers must come before setChargingActivity and the EXTRA_FROM check, because both
        // use the mScreenChargingHelper it assigns.
        initHelpers();
        hideNavigationBar();
        mScreenChargingHelper.setChargingActivity(this);

        // A missing extra counts as EXTRA_FROM_CONNECT, so only an explicit value of 3 takes the
        // screen-off path.
        mFrom = getIntent().getIntExtra(EXTRA_FROM, EXTRA_FROM_CONNECT);

        if (mFrom == EXTRA_FROM_SCREEN_OFF) {
            mScreenChargingHelper.onShowButScreenOff();
        }

        // 充电锁屏主内容界面
        if (LockScreenViewManager.getInstance.isRemoveRootView()) {
            rootView = LockScreenViewManager.getInstance.buildScreenLockView(this);
        } else {
            rootView = new LockScreenRootView(this);
            ((LockScreenRootView) rootView).setOnLockScreenFinishListener(new LockScreenRootView.OnLockScreenFinishListener() {
                @Override
                public void onFinish() {
                    JustGo.skip(MobileChargingActivity.this);
                    MobileChargingActivity.this.finish();
                    // Passing 0 and 0 suppresses the exit animation.
                    MobileChargingActivity.this.overridePendingTransition(0, 0);
                }
            });
        }
        setContentView(rootView);
        LockScreenViewManager.getInstance.onLockScreenViewCreate(this, getCustomScreenLockView());
    }

    /**
     * Returns the inner view for a LockScreenRootView and the root itself otherwise.
     * onLockScreenViewCreate and onScreenLockViewDestroy therefore receive the same view.
     */
    private View getCustomScreenLockView() {
        return rootView instanceof LockScreenRootView ? ((LockScreenRootView) rootView).getCustomScreenLockView() : rootView;
    }

    private void initHelpers() {
        mScreenChargingHelper = ScreenChargingHelper.getInstance();
        mScreenChargingHelper.setScreenOnOrOffInterTime();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ScreenChargingHelper.getInstance().setScreenOnOrOffInterTime();
        mFrom = intent.getIntExtra(EXTRA_FROM, EXTRA_FROM_CONNECT);
        if (mFrom == EXTRA_FROM_SCREEN_OFF) {
            mScreenChargingHelper.onShowButScreenOff();
        }

        hideNavigationBarDelay();
        
        // killOthers runs on every new intent as well as in every onResume.
        mScreenChargingHelper.killOthers();

    }

    /**
     * Posts hideNavigationBar on mainHandler 2000 ms later. It is used on new intents and on each
     * focus gain, so the bar flags are applied again afterwards.
     */
    private void hideNavigationBarDelay() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideNavigationBar();
            }
        }, 2000);
    }

    public void hideNavigationBar() {
        Window window = getWindow();
        if (window != null) {
            window.clearFlags(0x00000F00); // 清除布局与全屏相关的flag
            window.addFlags(0x00080000); // 锁屏时也显示

            int flags = 0;
            flags = 0x00000500; // 全屏并布局到整个屏幕
            window.addFlags(flags);

            // The model is compared ignoring case, and only that exact name gets the extra flag
            // and 20-pixel bottom padding.
            if (Build.MODEL.equalsIgnoreCase("Kindle Fire")) {
                window.addFlags(0x00000200);
                // 如果是亚马逊手机，强制加入padding bottom 20
                View decorView = window.getDecorView();
                decorView.setPadding(0, 0, 0, 20);
            }
            // 隐藏底部导航条
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                int i = window.getDecorView().getSystemUiVisibility();
                int flags2 = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    flags2 = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                } else {
                    flags2 = View.SYSTEM_UI_FLAG_LOW_PROFILE;
                }
                i |= flags2;
                window.getDecorView().setSystemUiVisibility(i);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing focus does nothing. Each focus gain queues another delayed hide, so quick focus
        // changes can schedule several.
        if (hasFocus) {
            hideNavigationBarDelay();
        }
        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mScreenChargingHelper != null) {
            mScreenChargingHelper.killOthers();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScreenChargingHelper.getInstance().setDetroyTime(System.currentTimeMillis());
        // The status is reset only if it is still ACTIVITY, so a type switched meanwhile, for
        // example to FLOAT_VIEW, is not overwritten.
        if (LockScreenSDK.getInstance().getCurrentLockScreenType() == LockScreenTypeEnum.ACTIVITY) {
            mScreenChargingHelper.setLockScreenStatus(LockScreenTypeEnum.NONE);
        }
        SystemStatusObserver.getInstance.removeSystemStatusChangeListener(LockScreenViewManager.getInstance, systemStatusChangeListener);
        // Errors from the destroy callback are swallowed, so the rootView cleanup below still
        // runs.
        try {
            LockScreenViewManager.getInstance.onScreenLockViewDestroy(this, getCustomScreenLockView());
        } catch (Exception e) {
        }
        if (rootView != null && rootView instanceof LockScreenRootView) {
            ((LockScreenRootView) rootView).onDestroy();
        }
        rootView = null;
    }

    /**
     * Empty override, so the back key never closes this screen.
     */
    @Override
    public void onBackPressed() {
    }

    private class SystemStatusChangeListenerForService implements SystemStatusChangeListener, SystemStatusPhoneStateListener, SystemStatusUserPresentListener {

        @Override
        public void onPhoneStateChanged() {
            // finish is posted through mainHandler, so it runs on the activity's thread whatever
            // thread invokes the callback.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        @Override
        public void onUserPresent() {
            // Acts only when the config is SwitchConfigForFingerPrint with fingerprint open. The
            // screen then closes on user present only if SystemLockerUtil.isSecurity returns true
            // for this activity.
            if (LockScreenSDK.getInstance().getSwitchConfig() instanceof SwitchConfigForFingerPrint && ((SwitchConfigForFingerPrint) LockScreenSDK.getInstance().getSwitchConfig()).isFingerPrintOpen()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (SystemLockerUtil.isSecurity(MobileChargingActivity.this, false)) {
                            finish();
                        }
                    }
                });
            }
        }
    }
}
