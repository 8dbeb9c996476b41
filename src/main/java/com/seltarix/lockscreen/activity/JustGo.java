/*
 * Blank activity that appears over the keyguard and finishes itself after a delay. skip starts it
 * only while AndroidApiHelper reports the keyguard locked, and otherwise runs the
 * UnLockTaskExecutor task directly. In onCreate the window flags depend on
 * SystemLockerUtil.hasSecurityLocked. A one-shot pre-draw listener, fired before the first frame,
 * schedules finish after 1000 ms when a secure lock is present, or runs the unlock task and
 * finishes after 500 ms otherwise.
 */
package com.seltarix.lockscreen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.seltarix.lockscreen.sdk.UnLockTaskExecutor;
import com.seltarix.lockscreen.util.SystemLockerUtil;
import com.meldabex.lockscreen.util.AndroidApiHelper;

/**
 * 空白界面，快速跳过锁屏<p/>
 */

public class JustGo extends BaseActivity {
    public static final boolean DEBUG = false;
    public static final String TAG = "JustGo";
    private Handler mHandler;
    private ViewTreeObserver.OnPreDrawListener mPreDraw;
    private boolean mIsSecurity = false;
    private Runnable mFinishTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        mHandler = new Handler();
        mFinishTask = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
        mIsSecurity = SystemLockerUtil.hasSecurityLocked(this);
        // Window features must be requested before any content is set, and this activity sets
        // none.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With a secure lock, FLAG_SHOW_WHEN_LOCKED is left out and only keyguard dismissal and
        // fullscreen are added.
        if (mIsSecurity) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        mPreDraw = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                long delayedTime = 500L;
                if (mIsSecurity) {
                    delayedTime = 1000L;
                } else {
                    UnLockTaskExecutor.getInstance.execute();
                }
                // The listener removes itself, so the unlock task and the delayed finish happen
                // once instead of on every redraw.
                getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(mPreDraw);
                mHandler.postDelayed(mFinishTask, delayedTime);
                return true;
            }
        };
        getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(mPreDraw);
    }

    public static void skip(Context context) {
        if (AndroidApiHelper.isKeyguardLocked(context, false)) {
            Intent lockIntent = new Intent(context, JustGo.class);
            // Starting an activity from a context that may not be an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(lockIntent);
        } else {
            UnLockTaskExecutor.getInstance.execute();
        }
    }
}
