/*
 * Service that adds a full-screen lock-screen view to WindowManager as a floating window and
 * removes it again, driven by three intent actions sent through the static show, hide and remove
 * helpers. On show it builds the root view once, adds it, registers a receiver for system-dialog
 * and volume broadcasts plus a SystemStatusObserver listener, and tells LockScreenViewManager that
 * the view exists. finish() undoes all of this and resets the status if it is still FLOAT_VIEW. It
 * runs on remove, onDestroy, the root view's finish callback, the power menu, phone-state changes
 * and fingerprint unlock. rootView is the shared state, and null means nothing is shown.
 */
package com.seltarix.lockscreen.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.seltarix.lockscreen.LockScreenTypeEnum;
import com.seltarix.lockscreen.R;
import com.seltarix.lockscreen.activity.DismissActivity;
import com.seltarix.lockscreen.activity.JustGo;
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
import com.qihoo360.common.utils.Utils;

public class LockScreenFloatViewService extends Service {

    private static final String TAG = "LockScreenFV";
    private static final boolean DEBUG = false;

    /**
     * Created in onCreate, which runs on the main thread for a Service. The status callbacks post
     * finish() through it.
     */
    private Handler mainHandler;

    private WindowManager windowManager;

    /**
     * The view placed in the window. It is null when nothing is shown, and initView rebuilds it on
     * the next show.
     */
    private View rootView;

    /**
     * Actions that onStartCommand dispatches on. The helper intents name this class explicitly.
     */
    private static final String ACTION_SHOW = "com.qihoo.security.action.floatview.show";
    private static final String ACTION_HIDE = "com.qihoo.security.action.floatview.hide";
    private static final String ACTION_REMOVE = "com.qihoo.security.action.floatview.remove";

    private AudioManager audioManager;
    private SystemStatusChangeListenerForService systemStatusChangeListener = new SystemStatusChangeListenerForService();

    /**
     * Each helper starts the service with one action. If the service is already running, the call
     * only delivers another onStartCommand.
     */
    public static void show(Context c) {
        Intent i = new Intent(c, LockScreenFloatViewService.class);
        i.setAction(ACTION_SHOW);
        c.startService(i);
    }

    public static void hide(Context c) {
        Intent i = new Intent(c, LockScreenFloatViewService.class);
        i.setAction(ACTION_HIDE);
        c.startService(i);

    }

    public static void remove(Context context) {
        Intent intent = new Intent(context, LockScreenFloatViewService.class);
        intent.setAction(ACTION_REMOVE);
        context.startService(intent);
    }

    @SuppressLint("PrivateResource")
    @Override
    public void onCreate() {
        super.onCreate();
        // Gives the service context an AppCompat theme, because views built with this context,
        // such as the design-library Snackbar, rely on AppCompat attributes.
        setTheme(R.style.Base_V7_Theme_AppCompat);
        windowManager = (WindowManager) Utils.getSystemService(getApplicationContext(), Context.WINDOW_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mainHandler = new Handler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Actions other than the three below are ignored.
            switch (intent.getAction()) {
                case ACTION_SHOW:
                    showFloatView();
                    break;

                case ACTION_HIDE:
                    // Hide only sets the view to GONE. The window, receiver and listener stay in
                    // place, so a later show makes the same view visible again without adding it
                    // twice.
                    if (rootView != null) {
                        rootView.setVisibility(View.GONE);
                    }
                    break;
                case ACTION_REMOVE:
                    finish();
                    break;
            }
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service to
        // redeliver a command.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // finish() runs before the fields are cleared because it uses windowManager to remove the
        // view.
        finish();
        windowManager = null;
        audioManager = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sentinel default for the stream-type extra, used to skip volume broadcasts that carry no
     * stream type.
     */
    private static final int ERROR_VOLUME_TYPE = -99;

    /**
     * Marks the status as FLOAT_VIEW, clears pending unlock tasks, makes sure rootView exists and
     * is visible, and adds it to the window only if it is not attached yet.
     */
    private void showFloatView() {
        ScreenChargingHelper.getInstance().setLockScreenStatus(LockScreenTypeEnum.FLOAT_VIEW);
        UnLockTaskExecutor.getInstance.clearTask();

        initView();
        SystemLockerUtil.dismissSystemLockPassword(this);

        rootView.setVisibility(View.VISIBLE); //隐藏之后重新显示

        if (rootView instanceof LockScreenRootView) {
            final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.main_float_viewPager_id);
            // Page 1 is selected on every show, so a view shown again after a hide starts from the
            // same page.
            viewPager.setCurrentItem(1);
        }
        // A view that already has a parent came from an earlier show followed by a hide, so it is
        // only made visible again. Registration happens only when the view is first added.
        if(rootView == null || rootView.getParent() == null){
            try{
                windowManager.addView(rootView, LockScreenWindowParams.getContentParams(this));
                ScreenChargingHelper.getInstance().setScreenOnOrOffInterTime();

                addSysButtonListener();

                SystemStatusObserver.getInstance.addSystemStatusChangeListener(LockScreenViewManager.getInstance, systemStatusChangeListener);
                LockScreenViewManager.getInstance.onLockScreenViewCreate(this, getCustomScreenLockView());
            }catch(Exception e){
                // Any exception in this block moves the status from FLOAT_VIEW to NONE and drops
                // rootView, so the next show builds a new view.
                resetLockScreenType();
                rootView = null;
            }
        }
    }

    /**
     * Builds rootView only when it is null. Either LockScreenViewManager supplies the whole view,
     * or a LockScreenRootView wraps the custom view and calls finish() when it reports done.
     */
    private void initView() {
        if (rootView == null) {
            if (LockScreenViewManager.getInstance.isRemoveRootView()) {
                rootView = LockScreenViewManager.getInstance.buildScreenLockView(this);
            } else {
                rootView = new LockScreenRootView(this);
                ((LockScreenRootView) rootView).setOnLockScreenFinishListener(new LockScreenRootView.OnLockScreenFinishListener() {
                    @Override
                    public void onFinish() {
                        // 关闭悬浮视图
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Registered by addSysButtonListener and removed in finish().
     */
    private BroadcastReceiver sysButtonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction())) return;
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                // Only the power-menu reason "globalactions" closes the lock screen. Other
                // reasons, such as the home key or recent apps, are ignored.
                if ("globalactions".equalsIgnoreCase(reason)) {
                    finish();
                }
            }

            //音量变化时显示音量百分比
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                // Only FrameLayout and CoordinatorLayout roots are used as the Snackbar anchor, so
                // other root types show no volume message.
                if (rootView != null && ((rootView instanceof FrameLayout) || (rootView instanceof CoordinatorLayout)) && audioManager != null) {
                    int ringerMode = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", ERROR_VOLUME_TYPE);
                    if (ringerMode != ERROR_VOLUME_TYPE) {
                        int max_vol = audioManager.getStreamMaxVolume(ringerMode);
                        int current_vol = audioManager.getStreamVolume(ringerMode);
                        // Integer percent: a volume of 7 with a maximum of 15 gives 700 / 15 = 46.
                        int current_vol_percent = (current_vol * 100) / max_vol;
                        String VolumeStr = getResources().getString(R.string.volume, current_vol_percent + "");

                        Snackbar snackBar = Snackbar.make(rootView, VolumeStr, Snackbar.LENGTH_LONG);
                        View snackBarView = snackBar.getView();
                        // A wrap-content, bottom-centred layout and a translucent black background
                        // replace the Snackbar's default full-width bar.
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        snackBarView.setLayoutParams(lp);
                        snackBarView.setBackgroundColor(0x66000000);
                        snackBar.show();
                    }
                }
            }
        }
    };

    /**
     * Called once for each successful addView in showFloatView, and paired with
     * removeSysButtonListener in finish().
     */
    private void addSysButtonListener() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(sysButtonReceiver, intentFilter);
    }

    private void removeSysButtonListener() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, as with a repeated finish() or one that follows a failed show. The exception
        // is swallowed here.
        try {
            unregisterReceiver(sysButtonReceiver);
        } catch (Exception ignore) {
        }
    }

    /**
     * Gives LockScreenViewManager the inner custom view when rootView is a LockScreenRootView,
     * otherwise rootView itself. It returns null when rootView is null.
     */
    private View getCustomScreenLockView() {
        return rootView instanceof LockScreenRootView ? ((LockScreenRootView) rootView).getCustomScreenLockView() : rootView;
    }

    /**
     * Can run several times: from remove, onDestroy and the various callbacks. The receiver,
     * view-manager and window removals are each wrapped in a try block so that repeats do not
     * throw from them.
     */
    private void finish() {
        ScreenChargingHelper.getInstance().setDetroyTime(System.currentTimeMillis());
        // DismissActivity.finishDismissAct is called only when no system lock password is set.
        if (!SystemLockerUtil.checkHasLockPassword(this)) {
            DismissActivity.finishDismissAct(this);
        }

        // Done before the listeners are removed, so the status no longer reads FLOAT_VIEW once
        // teardown starts.
        resetLockScreenType();

        removeSysButtonListener();
        SystemStatusObserver.getInstance.removeSystemStatusChangeListener(LockScreenViewManager.getInstance, systemStatusChangeListener);

        try {
            LockScreenViewManager.getInstance.onScreenLockViewDestroy(this, getCustomScreenLockView());
        } catch (Exception e) {
        }

        try {
            // Wrapped because removeView throws when the view was never added or has already been
            // removed. It also covers a windowManager that onDestroy has cleared when a posted
            // finish() runs late.
            windowManager.removeView(rootView);
        } catch (Exception e) {
        }
        if (rootView != null && rootView instanceof LockScreenRootView) {
            ((LockScreenRootView) rootView).onDestroy();
        }
        // Clearing rootView makes the next show build a fresh view through initView.
        rootView = null;

        JustGo.skip(this);
    }

    private void resetLockScreenType() {
        // Resets the status only while FLOAT_VIEW is still current, so a type set by another
        // lock-screen path is not overwritten.
        if (LockScreenSDK.getInstance().getCurrentLockScreenType() == LockScreenTypeEnum.FLOAT_VIEW) {
            ScreenChargingHelper.getInstance().setLockScreenStatus(LockScreenTypeEnum.NONE);
        }
    }

    private class SystemStatusChangeListenerForService implements SystemStatusChangeListener, SystemStatusPhoneStateListener, SystemStatusUserPresentListener {

        /**
         * Posts finish() to mainHandler, so the window and view changes happen on the main thread
         * whatever thread calls this.
         */
        @Override
        public void onPhoneStateChanged() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        @Override
        public void onUserPresent() {
            // Unlock closes the view only when the switch config also implements
            // SwitchConfigForFingerPrint and reports it on. Even then it closes only if
            // SystemLockerUtil.isSecurity(this, false) holds at the moment the post runs.
            if (LockScreenSDK.getInstance().getSwitchConfig() instanceof SwitchConfigForFingerPrint) {
                if (((SwitchConfigForFingerPrint) LockScreenSDK.getInstance().getSwitchConfig()).isFingerPrintOpen()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (SystemLockerUtil.isSecurity(LockScreenFloatViewService.this, false)) {
                                finish();
                            }
                        }
                    });
                }
            }
        }
    }
}
