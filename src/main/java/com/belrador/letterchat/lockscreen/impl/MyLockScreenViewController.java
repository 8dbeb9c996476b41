/*
 * Supplies the SDK's lock screen view and routes the SDK's lifecycle, battery, power, screen and
 * clock callbacks onto a CustomLockScreenView. buildLockScreenView creates the view. Every later
 * callback casts the View it is handed back to CustomLockScreenView, so it relies on the SDK
 * passing in the view this class built. Failures reported by the SDK are only logged.
 */
package com.belrador.letterchat.lockscreen.impl;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.seltarix.lockscreen.sdk.LockScreenSDK;
import com.seltarix.lockscreen.sdk.UnLockTask;
import com.seltarix.lockscreen.sdk.exception.LockScreenException;
import com.seltarix.lockscreen.sdk.exception.LockScreenFailureListener;
import com.seltarix.lockscreen.systemobserver.SystemStatus;
import com.seltarix.lockscreen.view.lockscreenview.LockScreenViewBatteryListener;
import com.seltarix.lockscreen.view.lockscreenview.LockScreenViewController;
import com.seltarix.lockscreen.view.lockscreenview.LockScreenViewPowerConnectedListener;
import com.seltarix.lockscreen.view.lockscreenview.LockScreenViewScreenListener;
import com.seltarix.lockscreen.view.lockscreenview.LockScreenViewTimeListener;
import com.seltarix.lockscreen.view.lockscreenview.OnMobileChargingViewOptListener;
import com.belrador.letterchat.lockscreen.view.CustomLockScreenView;

public class MyLockScreenViewController implements LockScreenViewController, LockScreenViewBatteryListener, LockScreenViewPowerConnectedListener, LockScreenViewScreenListener, LockScreenViewTimeListener, LockScreenFailureListener {
    @Override
    public View buildLockScreenView(Context context) {
        CustomLockScreenView view = new CustomLockScreenView(context);
        // Of the three listener actions, only the settings one does anything: it asks the SDK to
        // close the lock screen. The app box and advanced saving actions are empty.
        view.setIMobileChargingWrapperView(new OnMobileChargingViewOptListener() {
            @Override
            public void onAppBoxClicked() {
            }

            @Override
            public void onSettingClicked() {
                // The UnLockTask's run method is empty, so closing the lock screen is the whole
                // effect of the settings click.
                LockScreenSDK.getInstance().closeLockScreen(new UnLockTask(400) {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onAdvancedSaving() {
            }
        });

        return view;
    }

    @Override
    public void onLockScreenViewCreate(Context context, View screenLockView, SystemStatus systemStatus) {
        CustomLockScreenView view = (CustomLockScreenView) screenLockView;
        // A new view is first filled from the charge state in systemStatus, so it shows battery
        // info before any battery event arrives.
        view.updateScreenLockShow(systemStatus.getCharge());
    }

    @Override
    public void onLockScreenViewDestroy(Context context, View screenLockView, SystemStatus systemStatus) {
        CustomLockScreenView view = (CustomLockScreenView) screenLockView;
        view.onLockScreenViewDestroy();
    }

    @Override
    public void onBatteryChanged(View screenLockView, SystemStatus systemStatus) {
        CustomLockScreenView view = (CustomLockScreenView) screenLockView;
        view.updateBatteryInfo(systemStatus.getCharge());
    }

    @Override
    public void onPowerDisconnected(View screenLockView, SystemStatus systemStatus) {
        CustomLockScreenView view = (CustomLockScreenView) screenLockView;
        // Power connect and disconnect do the same refresh as a battery change, redrawing from the
        // current charge state.
        view.updateBatteryInfo(systemStatus.getCharge());
    }

    @Override
    public void onPowerConnected(View screenLockView, SystemStatus systemStatus) {
        CustomLockScreenView view = (CustomLockScreenView) screenLockView;
        view.updateBatteryInfo(systemStatus.getCharge());
    }

    @Override
    public void onScreenOn(View screenLockView) {
        CustomLockScreenView view = (CustomLockScreenView) screenLockView;
        // The ad content is refreshed with null before the view's own screen-on handling runs.
        view.updateAdvView(null);
        view.onScreenOn();
    }

    @Override
    public void onScreenOff(View screenLockView) {
        CustomLockScreenView view = (CustomLockScreenView) screenLockView;
        view.onScreenOff();
    }

    @Override
    public void onTimeChanged(View screenLockView, String hourAndMin, String date) {
        CustomLockScreenView view = (CustomLockScreenView) screenLockView;
        // The time and date strings are passed through to the view unchanged.
        view.updateTimeInfo(hourAndMin, date);
    }

    @Override
    public void onFailure(LockScreenException e, Context context) {
        // Logs under the tag "error" with the exception attached, and no recovery is attempted.
        Log.e("error", e.getLocalizedMessage(), e);
    }
}
