/*
 * Enum singleton that holds the integrator's LockScreenViewController, an optional background
 * drawable and the most recently built custom lock view, and passes system-status events on to
 * that view. Each status callback passes an event on only when the controller also implements the
 * matching LockScreenView*Listener interface and a custom view exists; otherwise the event is
 * dropped. buildScreenLockView sets the custom view. onScreenLockViewDestroy clears it, after
 * which status events stop reaching the controller. The setters return this so calls can be
 * chained.
 */
package com.seltarix.lockscreen.view.lockscreenview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.seltarix.lockscreen.sdk.exception.LockScreenBuildViewException;
import com.seltarix.lockscreen.sdk.exception.LockScreenFailureListener;
import com.seltarix.lockscreen.systemobserver.SystemStatus;
import com.seltarix.lockscreen.systemobserver.SystemStatusBatteryListener;
import com.seltarix.lockscreen.systemobserver.SystemStatusBluetoothListener;
import com.seltarix.lockscreen.systemobserver.SystemStatusChangeListener;
import com.seltarix.lockscreen.systemobserver.SystemStatusObserver;
import com.seltarix.lockscreen.systemobserver.SystemStatusPhoneSignalListener;
import com.seltarix.lockscreen.systemobserver.SystemStatusPhoneStateListener;
import com.seltarix.lockscreen.systemobserver.SystemStatusPowerConnectedListener;
import com.seltarix.lockscreen.systemobserver.SystemStatusScreenListener;
import com.seltarix.lockscreen.systemobserver.SystemStatusTimeListener;
import com.seltarix.lockscreen.systemobserver.SystemStatusWifiListener;

public enum LockScreenViewManager implements SystemStatusChangeListener, SystemStatusBatteryListener, SystemStatusWifiListener, SystemStatusTimeListener,
        SystemStatusPowerConnectedListener, SystemStatusScreenListener, SystemStatusPhoneStateListener, SystemStatusBluetoothListener,
        SystemStatusPhoneSignalListener {

    /**
     * The only constant, so every caller shares the same controller, background and current view.
     */
    getInstance;//单例模式

    private static final String TAG = "ScreenLockViewManager";
    private static final boolean DEBUG = false;
    /**
     * 是否移除RootView
     */
    private boolean isRemoveRootView = false;
    /**
     * 接入方控制锁屏View逻辑的Controller
     */
    private LockScreenViewController lockScreenViewController;
    private Drawable customBackGroundDrawable;
    /**
     * Set only when the controller builds a view without an exception. On failure it keeps
     * whatever it held before, and it is reset to null by onScreenLockViewDestroy.
     */
    private View customScreenLockView;

    public boolean isRemoveRootView() {
        return isRemoveRootView;
    }

    /**
     * 设置是否移除屏幕锁屏界面
     *
     * @param isRemoveRootVieww 是否移除RootView
     * @return 当前控制锁屏View的管理类
     */
    public LockScreenViewManager removeRootView(boolean isRemoveRootVieww) {
        this.isRemoveRootView = isRemoveRootVieww;
        return this;
    }

    /**
     * 设置接入方控制锁屏View的Controller
     */
    public LockScreenViewManager customizeLockScreenView(LockScreenViewController lockScreenViewController) {
        this.lockScreenViewController = lockScreenViewController;
        return this;
    }

    /**
     * 设置SDK默认锁屏界面的背景
     */
    public LockScreenViewManager customizeBackGround(Drawable customBackGroundDrawable) {
        this.customBackGroundDrawable = customBackGroundDrawable;
        return this;
    }

    /**
     * Returns the controller's view on success. If there is no controller, or if
     * buildLockScreenView throws, it returns a TextView showing ".." instead. A controller that
     * also implements LockScreenFailureListener is told why the build failed.
     */
    public View buildScreenLockView(Context context) {
        TextView emptyView = new TextView(context);
        View returnView = emptyView;
        try {
            if (lockScreenViewController != null) {
                customScreenLockView = lockScreenViewController.buildLockScreenView(context);
                returnView = customScreenLockView;
            } else {
                // Thrown on purpose so that a missing controller takes the same fallback path as a
                // build failure. No failure callback can run then, because there is no controller
                // to receive it.
                throw new IllegalArgumentException("LockScreenViewController 为空");
            }
        } catch (Exception e) {
            //如果锁屏界面创建失败则回调错误信息
            if (lockScreenViewController != null) {
                // The failure report is optional: only a controller that also implements
                // LockScreenFailureListener is told, wrapped in a LockScreenBuildViewException
                // that keeps the original cause.
                if (lockScreenViewController instanceof LockScreenFailureListener) {
                    ((LockScreenFailureListener) lockScreenViewController).onFailure(new LockScreenBuildViewException("构建由SDK接入方自定义的锁屏View失败!," + "原因：" + e.getLocalizedMessage(), e),
                            context);
                }
            }
            emptyView.setText("..");
        }
        return returnView;
    }

    public Drawable getCustomBackGroundDrawable() {
        return customBackGroundDrawable;
    }

    //*********************系统状态监听**************************************

    @Override
    public void onBatteryChanged(SystemStatus systemStatus) {
        // Both conditions are needed: the controller must opt in to battery events through the
        // interface, and a lock view must currently exist.
        if (lockScreenViewController != null && lockScreenViewController instanceof LockScreenViewBatteryListener) {
            if (customScreenLockView != null) {
                ((LockScreenViewBatteryListener) lockScreenViewController).onBatteryChanged(customScreenLockView, systemStatus);
            }
        }
    }

    @Override
    public void onWifiChanged(SystemStatus systemStatus) {
        // Same pattern for Wi-Fi: the event is dropped unless the controller implements
        // LockScreenViewWifiListener and a view exists.
        if (lockScreenViewController != null && lockScreenViewController instanceof LockScreenViewWifiListener) {
            if (customScreenLockView != null) {
                ((LockScreenViewWifiListener) lockScreenViewController).onWifiChanged(customScreenLockView, systemStatus);
            }
        }
    }

    @Override
    public void onPhoneSignalChanged(SystemStatus systemStatus) {

        // Signal-strength events reach only controllers implementing
        // LockScreenViewPhoneSignalListener.
        if (lockScreenViewController != null && lockScreenViewController instanceof LockScreenViewPhoneSignalListener) {
            if (customScreenLockView != null) {
                ((LockScreenViewPhoneSignalListener) lockScreenViewController).onPhoneSignalChanged(customScreenLockView, systemStatus);
            }
        }
    }

    @Override
    public void onTimeChanged(String time, String date) {
        // Passes the time and date strings on unchanged.
        if (lockScreenViewController != null && lockScreenViewController instanceof LockScreenViewTimeListener) {
            if (customScreenLockView != null) {
                ((LockScreenViewTimeListener) lockScreenViewController).onTimeChanged(customScreenLockView, time, date);
            }
        }
    }

    @Override
    public void onPowerDisconnected(SystemStatus systemStatus) {
        // Connect and disconnect share one interface, so a controller that implements it gets both
        // events.
        if (lockScreenViewController != null && lockScreenViewController instanceof LockScreenViewPowerConnectedListener) {
            if (customScreenLockView != null) {
                ((LockScreenViewPowerConnectedListener) lockScreenViewController).onPowerDisconnected(customScreenLockView, systemStatus);
            }
        }
    }

    @Override
    public void onPowerConnected(SystemStatus systemStatus) {
        if (lockScreenViewController != null && lockScreenViewController instanceof LockScreenViewPowerConnectedListener) {
            if (customScreenLockView != null) {
                ((LockScreenViewPowerConnectedListener) lockScreenViewController).onPowerConnected(customScreenLockView, systemStatus);
            }
        }
    }

    @Override
    public void onScreenOn() {
        // Screen on and off also share one interface and pass only the view.
        if (lockScreenViewController != null && lockScreenViewController instanceof LockScreenViewScreenListener) {
            if (customScreenLockView != null) {
                ((LockScreenViewScreenListener) lockScreenViewController).onScreenOn(customScreenLockView);
            }
        }
    }

    @Override
    public void onScreenOff() {
        if (lockScreenViewController != null && lockScreenViewController instanceof LockScreenViewScreenListener) {
            if (customScreenLockView != null) {
                ((LockScreenViewScreenListener) lockScreenViewController).onScreenOff(customScreenLockView);
            }
        }
    }

    @Override
    public void onBluetoothChanged(boolean openBluetooth) {
        // The Bluetooth flag is passed on as-is; true means Bluetooth is on.
        if (lockScreenViewController != null && lockScreenViewController instanceof LockScreenViewBluetoothListener) {
            if (customScreenLockView != null) {
                ((LockScreenViewBluetoothListener) lockScreenViewController).onBluetoothChanged(customScreenLockView, openBluetooth);
            }
        }
    }

    @Override
    public void onPhoneStateChanged() {
        // Carries no status data; the controller gets only the view.
        if (lockScreenViewController != null && lockScreenViewController instanceof LockScreenViewPhoneStateListener) {
            if (customScreenLockView != null) {
                ((LockScreenViewPhoneStateListener) lockScreenViewController).onPhoneStateChanged(customScreenLockView);
            }
        }
    }

    //*******************生命周期方法**************************

    public void onLockScreenViewCreate(Context context, View customScreenLockView) {
        // Uses the view passed in, not the stored field, together with a current status snapshot
        // from SystemStatusObserver.
        if (lockScreenViewController != null && customScreenLockView != null) {
            lockScreenViewController.onLockScreenViewCreate(context,customScreenLockView, SystemStatusObserver.getInstance.getSystemStatus());
        }
    }

    public void onScreenLockViewDestroy(Context context, View customScreenLockView) {
        if (lockScreenViewController != null && customScreenLockView != null) {
            // The stored view is cleared only when both the controller and the passed view are
            // non-null; otherwise the field is left as it was.
            lockScreenViewController.onLockScreenViewDestroy(context,customScreenLockView, SystemStatusObserver.getInstance.getSystemStatus());
            this.customScreenLockView = null;
        }
    }
}
