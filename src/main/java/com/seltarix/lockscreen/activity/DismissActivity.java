/*
 * Full-screen activity that closes itself on the first touch, on a finish broadcast, or at once
 * when it starts without the show extra or after a dismissal has been requested. Below API 23 the
 * has_sys_pwd extra is ignored, and when it is false the window adds the flags to dismiss the
 * keyguard and show over it. finishDismissAct sets the shared DismissHelper flag and sends the
 * package-restricted broadcast that FinishBroadReceiver turns into finishSelf. Because the flag is
 * shared, later launches and new intents also close immediately, and mIsFinished makes repeated
 * triggers finish only once.
 */
package com.seltarix.lockscreen.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 解锁界面<p/>
 */
@SuppressLint("NewApi")
public class DismissActivity extends BaseActivity {
    public static final boolean DEBUG = false;
    public static final String TAG = "DismissActivity";
    public static final String BUNDLE_EXTRA_SHOW = "show";//用于调起解锁界面
    public static final String BUNDLE_EXTRA_HAS_SYS_PWD = "has_sys_pwd";//是否有系统锁屏
    private static String ACTION_FINISH_SELF = "dismiss_finish_self";
    private boolean mIsFinished = false;
    private FinishBroadReceiver mFinishReceiver;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean show = getIntent().getBooleanExtra(BUNDLE_EXTRA_SHOW, false);
        boolean hasPwd = getIntent().getBooleanExtra(BUNDLE_EXTRA_HAS_SYS_PWD, false);

        if (Build.VERSION.SDK_INT < 23) {
            hasPwd = false;
        }

        if (!hasPwd) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        closeActivityTransition(this);
        // onCreate runs once per instance, so the receiver is registered once here and released in
        // onDestroy.
        if (mFinishReceiver == null) {
            mFinishReceiver = new FinishBroadReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_FINISH_SELF);
            registerReceiver(mFinishReceiver, filter);
        }

        boolean isNeedDismiss = DismissHelper.getInstance().isNeedDismiss();
        // The receiver is registered before this early return, so the unregister in onDestroy
        // stays balanced even when the activity closes at once.
        if (!show || isNeedDismiss) {
            finishSelf();
            return;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        // Only ACTION_DOWN closes the screen, and the super result is still returned unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            finishSelf();
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mFinishReceiver != null) {
            unregisterReceiver(mFinishReceiver);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean show = intent.getBooleanExtra(BUNDLE_EXTRA_SHOW, false);
        getIntent().getBooleanExtra(BUNDLE_EXTRA_HAS_SYS_PWD, false);
        boolean isNeedDismiss = DismissHelper.getInstance().isNeedDismiss();
        if (!show || isNeedDismiss) {
            finishSelf();
            return;
        }
    }

    private void unlockTopPkg() {
    }

    private class FinishBroadReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // The broadcast that matches here is built in finishDismissAct, with its package
                // set to this app.
                if (ACTION_FINISH_SELF.equals(action)) {
                    finishSelf();
                }
            }
        }

    }

    /**
     * 关闭锁屏页面
     */
    private void finishSelf() {
        if (!mIsFinished) {
            mIsFinished = true;
            finish();
            // The transition override is applied right after finish(), as it is on entry in
            // onCreate.
            closeActivityTransition(this);
        }
    }

    /**
     * 结束解锁页面：标记需要关闭，并发送关闭广播。
     *
     * @param context context
     * @return 广播是否发送成功
     */
    public static boolean finishDismissAct(Context context) {
        if (context != null) {
            // Because the flag is set before the broadcast, an instance created before the
            // broadcast arrives still finishes in onCreate.
            DismissHelper.getInstance().setNeedDismiss(true);
            System.currentTimeMillis();

            try {
                Intent intent = new Intent(ACTION_FINISH_SELF);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
                return  true;
            } catch (Exception e) {
                return false;
            }

        } else {
            return false;
        }

    }

    /**
     * Process-wide holder for the needs-dismiss flag; reads and writes are synchronized on the
     * instance.
     */
    public static class DismissHelper {
        private static DismissHelper mInstance = null;

        public static DismissHelper getInstance() {
            if (mInstance == null) {
                synchronized (DismissHelper.class) {
                    mInstance = new DismissHelper();
                }
            }
            return mInstance;
        }

        private boolean bNeedDismiss = false;

        public synchronized void setNeedDismiss(boolean bNeedDis) {
            bNeedDismiss = bNeedDis;
        }

        public synchronized boolean isNeedDismiss() {
            return bNeedDismiss;
        }
    }

    /**
     * Looks up overridePendingTransition by reflection on the context's class and invokes it with
     * -1 for both animations. Any failure, including a missing method, is swallowed.
     */
    private void closeActivityTransition(Context context) {
        int version = Build.VERSION.SDK_INT;
        try {
            if (version >= Build.VERSION_CODES.ECLAIR) {
                Method oOverrideTransition = context.getClass().getMethod("overridePendingTransition",
                        new Class[] { Integer.TYPE, Integer.TYPE });
                if (null != oOverrideTransition) {
                    oOverrideTransition.invoke(context, new Object[] { -1, -1 });
                }
            }
        } catch (Exception e) {
        }
    }
}
